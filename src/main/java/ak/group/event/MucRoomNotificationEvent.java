/*
 * Carries the answer to a group notification: the chat message holding it, its notification bean
 * and the chosen action, all fixed when the event is built.
 */
package ak.group.event;

import app.im.module.ChatMessage;
import app.im.module.NotificationBean;

/**
 * A group notification is answered with action "allow" or "reject".
 */
public class MucRoomNotificationEvent {
    public final ChatMessage chatMessage;
    public final NotificationBean notificationBean;
    public final String action;

    public MucRoomNotificationEvent(ChatMessage chatMessage, NotificationBean notificationBean, String action) {
        this.chatMessage = chatMessage;
        this.notificationBean = notificationBean;
        this.action = action;
    }
}
