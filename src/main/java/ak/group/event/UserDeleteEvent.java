package ak.group.event;

import app.im.module.User;

/**
 * A user was removed from my friends.
 */
public class UserDeleteEvent {
    public final User user;

    public UserDeleteEvent(User user) {
        this.user = user;
    }
}
