package ak.group.event;

import app.im.module.ChatMessage;

/**
 * The notification message shown in detail changed.
 */
public class RefreshNotificationDetailEvent {
    public final ChatMessage chatMessage;

    public RefreshNotificationDetailEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
