package ak.im.ui.view.intf;

/**
 * A screen shown while logged in, which tells the user when the login is lost.
 */
public interface LoginSuccessAware {
    /**
     * @param status the login result code (im.smack.LoginResultEvent) that caused the hint
     */
    void showLoginResultDialog(String message, int status);

    void dismissLoginResultDialog();

    boolean isLoginSuccessViewVisible();
}
