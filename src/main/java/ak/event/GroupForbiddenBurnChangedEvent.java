package ak.event;

import app.im.module.Group;

/**
 * The burn-after-reading ban of a group changed.
 */
public class GroupForbiddenBurnChangedEvent {
    public final Group group;

    public GroupForbiddenBurnChangedEvent(Group group) {
        this.group = group;
    }
}
