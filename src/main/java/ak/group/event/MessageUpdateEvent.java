package ak.group.event;

import app.im.module.ChatMessage;

/**
 * A message was updated; action says what the receiver should do.
 */
public class MessageUpdateEvent {
    public final ChatMessage chatMessage;
    public String action;

    public MessageUpdateEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
