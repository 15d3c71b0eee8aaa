package ak.group.event;

import app.im.module.Group;

/**
 * The info of a group changed.
 */
public class GroupInfoChangedEvent {
    public final Group group;

    public GroupInfoChangedEvent(Group group) {
        this.group = group;
    }
}
