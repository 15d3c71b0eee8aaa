package ak.group.event;

/**
 * My profile changed.
 */
public class UserProfileChangedEvent {
}
