package ak.group.event;

/**
 * Asks the screens that opened a profile to close.
 */
public class ActivityFinishEvent {
}
