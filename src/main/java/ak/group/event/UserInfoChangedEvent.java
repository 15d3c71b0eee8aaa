package ak.group.event;

import app.im.module.User;

/**
 * The info of a user changed; isFriend is true for a friend.
 */
public class UserInfoChangedEvent {
    public final boolean isFriend;
    public final User user;

    public UserInfoChangedEvent(boolean isFriend, User user) {
        this.isFriend = isFriend;
        this.user = user;
    }
}
