package ak.group.event;

/**
 * The group list changed.
 */
public class GroupRefreshEvent {
}
