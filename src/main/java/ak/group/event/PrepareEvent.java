package ak.group.event;

/**
 * Asks the session list to prepare its data again; reason is logged.
 */
public class PrepareEvent {
    public final String reason;

    public PrepareEvent(String reason) {
        this.reason = reason;
    }
}
