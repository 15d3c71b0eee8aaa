package ak.im.modules.launch;

/**
 * What the launcher shows once its start checks are done.
 */
public enum LaunchModeEnum {
    /** No enterprise server is known yet: logo with the sign-up and login buttons. */
    NO_SERVER_INFO,
    /** Stored credentials: the login runs by itself behind the logo. */
    AUTO_LOGIN,
    /** The server is known and no credentials are stored: the login form. */
    MANUAL_LOGIN
}
