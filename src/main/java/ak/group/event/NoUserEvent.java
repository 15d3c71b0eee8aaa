package ak.group.event;

/**
 * No user is stored for the configured account.
 */
public class NoUserEvent {
}
