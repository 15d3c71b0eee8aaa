package ak.group.event;

import app.im.module.ChatMessage;

/**
 * A received notification message was marked read.
 */
public class ChatMessageEvent2 {
    public final ChatMessage chatMessage;

    public ChatMessageEvent2(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
