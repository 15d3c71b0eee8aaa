package ak.event;

import app.im.module.Group;

/**
 * The ban on viewing member info of a group changed.
 */
public class GroupForbiddenCheckMemInfoEvent {
    public final Group group;

    public GroupForbiddenCheckMemInfoEvent(Group group) {
        this.group = group;
    }
}
