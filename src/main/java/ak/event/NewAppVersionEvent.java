package ak.event;

/**
 * Result of a check for a new app version.
 */
public class NewAppVersionEvent {
    public static final String MANUAL_CHECK = "manual_check";
    public static final String AUTO_CHECK = "auto_check";

    public final String eventType;
    public final Object checkBean;

    public NewAppVersionEvent(String eventType, Object checkBean) {
        this.eventType = eventType;
        this.checkBean = checkBean;
    }
}
