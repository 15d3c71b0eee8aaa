package ak.group.event;

/**
 * The security (AKey) state changed.
 */
public class AKeyStatusEvent {
}
