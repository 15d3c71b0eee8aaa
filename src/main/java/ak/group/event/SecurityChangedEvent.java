package ak.group.event;

/**
 * The security mode was switched.
 */
public class SecurityChangedEvent {
}
