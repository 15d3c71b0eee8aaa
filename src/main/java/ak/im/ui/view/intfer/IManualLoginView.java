package ak.im.ui.view.intfer;

/**
 * The login screen as its presenter drives it.
 */
public interface IManualLoginView {
    void clearPwd();

    void disableLoginView();

    void enableLoginView();

    void dismissLoginResultDialog();

    void displayLoginAnimation();

    void hideLoginAnimation();

    void displayLoginView();

    void hideLoginView();

    boolean isLoginSuccessViewVisible();

    String getCountryCode();

    String getCountryName();

    void setCountryCode(String countryCode);

    /**
     * The account as it is sent for login; null for an unknown login category.
     */
    String getLoginKey();

    String getPassword();

    /**
     * The certificate PIN the user entered, empty if none.
     */
    String obtainPin();

    void refreshViewWhenLoginSuccess();

    void refreshViewWhenNetError();

    void refreshViewWhenStartLogin(boolean isAutoLogin);

    /**
     * 1: phone number; 2: account name or ID.
     */
    void selectLoginCategory(int category);

    void showLoginResultDialog(String res, int errorCode);

    void showUpgradeHintDialog(String res);

    void showNetworkUnavailable();

    void showToast(String t);
}
