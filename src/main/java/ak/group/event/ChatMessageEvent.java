package ak.group.event;

import app.im.module.ChatMessage;

/**
 * A chat message changed; isRecv marks a received message, isNew one just added.
 */
public class ChatMessageEvent {
    public final ChatMessage chatMessage;
    public final boolean isRecv;
    public final boolean isNew;

    public ChatMessageEvent(ChatMessage chatMessage, boolean isRecv, boolean isNew) {
        this.chatMessage = chatMessage;
        this.isRecv = isRecv;
        this.isNew = isNew;
    }

    public ChatMessageEvent(ChatMessage chatMessage, boolean isRecv) {
        this(chatMessage, isRecv, false);
    }
}
