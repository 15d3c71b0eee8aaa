package ak.group.event;

/**
 * The friend list sync has finished.
 */
public class FriendSyncFinishEvent {
}
