package ak.event;

import app.im.module.Group;

/**
 * The muted members of a group changed.
 */
public class GroupBanSpeakChangedEvent {
    public final Group group;

    public GroupBanSpeakChangedEvent(Group group) {
        this.group = group;
    }
}
