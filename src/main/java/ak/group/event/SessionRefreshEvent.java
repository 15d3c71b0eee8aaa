package ak.group.event;

/**
 * The messages of a session were loaded.
 */
public class SessionRefreshEvent {
    public final String sessionId;

    public SessionRefreshEvent(String sessionId) {
        this.sessionId = sessionId;
    }
}
