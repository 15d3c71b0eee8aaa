package ak.group.event;

/**
 * The session sync has finished.
 */
public class SessionSyncFinishEvent {
}
