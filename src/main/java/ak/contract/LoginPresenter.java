package ak.contract;

import im.smack.LoginResultEvent;

/**
 * Login state handling of the main screen.
 */
public interface LoginPresenter {
    /**
     * Shows a hint when the account is no longer logged in.
     */
    void checkLoginStatusAndHintIfNecessary();

    void handleLoginResult(LoginResultEvent event);

    void destroy();
}
