package ak.im.ui.view.intfer;

import app.im.module.ChatMessage;

/**
 * A friend or group notification as its presenter drives it.
 */
public interface IHandleNotificationView {
    void showLoading();

    /**
     * @param type "allow" or "reject"
     */
    void handleFriendRequestResult(ChatMessage chatMessage, String type);
}
