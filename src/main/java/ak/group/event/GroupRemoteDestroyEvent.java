package ak.group.event;

/**
 * The messages of a group were destroyed remotely.
 */
public class GroupRemoteDestroyEvent {
    public final String groupId;
    public final int destroyType;

    public GroupRemoteDestroyEvent(String groupId, int destroyType) {
        this.groupId = groupId;
        this.destroyType = destroyType;
    }
}
