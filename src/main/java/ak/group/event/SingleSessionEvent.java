package ak.group.event;

/**
 * One session changed; sessionData describes it.
 */
public class SingleSessionEvent {
    public final String sessionData;

    public SingleSessionEvent(String sessionData) {
        this.sessionData = sessionData;
    }
}
