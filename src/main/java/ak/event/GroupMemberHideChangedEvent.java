package ak.event;

import app.im.module.Group;

/**
 * The member-hide setting of a group changed.
 */
public class GroupMemberHideChangedEvent {
    public final Group group;

    public GroupMemberHideChangedEvent(Group group) {
        this.group = group;
    }
}
