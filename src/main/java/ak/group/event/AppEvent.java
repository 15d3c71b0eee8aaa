package ak.group.event;

/**
 * Result of a check for a new app version, for the main screen.
 */
public class AppEvent {
    // Manual checks are answered by the screen that started them.
    public static final String IGNORED_TYPE = "manual_check";
    public static final String AUTO_CHECK_TYPE = "auto_check";

    public final String type;
    public final Object checkBean;

    public AppEvent(String type, Object checkBean) {
        this.type = type;
        this.checkBean = checkBean;
    }
}
