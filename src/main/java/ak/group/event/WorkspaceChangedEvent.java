package ak.group.event;

/**
 * The workspace setting changed.
 */
public class WorkspaceChangedEvent {
}
