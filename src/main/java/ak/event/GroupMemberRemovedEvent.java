package ak.event;

/**
 * A user left or was removed from a group (both as names without domain).
 */
public class GroupMemberRemovedEvent {
    public final String userName;
    public final String groupSimpleName;

    public GroupMemberRemovedEvent(String userName, String groupSimpleName) {
        this.userName = userName;
        this.groupSimpleName = groupSimpleName;
    }
}
