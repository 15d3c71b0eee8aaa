package ak.presenter;

import app.im.module.ChatMessage;

/**
 * Answers a friend or group notification: accepts or rejects the request it carries.
 */
public interface IHandleNotificationPresenter {
    void accept(ChatMessage chatMessage);

    void reject(ChatMessage chatMessage);

    /**
     * @param accept true accepts the request, false rejects it
     */
    void requestHandleFriendRequest(ChatMessage chatMessage, boolean accept);
}
