package ak.event;

/**
 * Posted when a bulk remote destroy has finished.
 */
public class BulkRemoteDestroyEvent {
}
