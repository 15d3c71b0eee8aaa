package ak.group.event;

/**
 * The online desktop sessions changed.
 */
public class RefreshDesktopSessionsEvent {
}
