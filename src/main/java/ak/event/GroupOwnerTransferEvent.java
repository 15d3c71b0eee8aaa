package ak.event;

/**
 * The owner of a group changed; from names the sender of the change.
 */
public class GroupOwnerTransferEvent {
    public final String oldOwner;
    public final String newOwner;
    public final String groupSimpleName;
    public final String from;

    public GroupOwnerTransferEvent(String oldOwner, String newOwner, String groupSimpleName, String from) {
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
        this.groupSimpleName = groupSimpleName;
        this.from = from;
    }
}
