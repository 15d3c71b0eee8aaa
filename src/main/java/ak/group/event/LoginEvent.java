package ak.group.event;

/**
 * Asks the launcher to log in the way loginType names.
 */
public class LoginEvent {
    public final String loginType;

    public LoginEvent(String loginType) {
        this.loginType = loginType;
    }
}
