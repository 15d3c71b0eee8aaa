package ak.group.event;

/**
 * The news support of the server changed.
 */
public class SupportNewsChangedEvent {
}
