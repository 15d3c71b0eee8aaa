package ak.presenter;

import im.smack.LoginResultEvent;

/**
 * The login of the launcher: account checks, the login itself and its result.
 */
public interface IManualLoginPresenter {
    /**
     * 1: phone number; 2: account name or ID.
     */
    int getLoginCategory();

    void selectLoginCategory(int category);

    /**
     * The login key stored from the last login, null if none.
     */
    String getLoginKey();

    /**
     * How the current login was started ("manual_login", "normal_auto_login", "AnyOffice",
     * "login_with_ca"); empty before any.
     */
    String getLoginType();

    /**
     * Whether an account was typed.
     */
    boolean checkCellPhone();

    /**
     * Whether a password was typed.
     */
    boolean checkData();

    void startLogin(String type);

    void handleLoginResult(LoginResultEvent event);

    void destroy();
}
