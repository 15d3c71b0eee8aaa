package ak.group.event;

/**
 * My user info changed.
 */
public class MyInfoChangedEvent {
}
