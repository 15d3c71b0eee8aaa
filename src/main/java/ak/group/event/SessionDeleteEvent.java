package ak.group.event;

/**
 * A session was deleted.
 */
public class SessionDeleteEvent {
}
