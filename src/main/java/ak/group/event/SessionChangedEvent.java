package ak.group.event;

/**
 * The session with a user or group changed.
 */
public class SessionChangedEvent {
    private final String with;

    public SessionChangedEvent(String with) {
        this.with = with;
    }

    public String getWith() {
        return with;
    }
}
