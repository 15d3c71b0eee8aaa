package ak.event;

/**
 * Whether the app has completed a login, posted after a sync.
 */
public class LoginStateEvent {
    public final boolean hadLogin;

    public LoginStateEvent(boolean hadLogin) {
        this.hadLogin = hadLogin;
    }
}
