package ak.group.event;

/**
 * The server license changed.
 */
public class LicenseChangedEvent {
}
