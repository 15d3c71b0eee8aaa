package ak.group.event;

/**
 * The messages of a single session were destroyed remotely.
 */
public class SingleSessionDestroyEvent {
    public final String sessionId;

    public SingleSessionDestroyEvent(String sessionId) {
        this.sessionId = sessionId;
    }
}
