package ak.group.event;

/**
 * The workflows changed.
 */
public class WorkflowChangedEvent {
}
