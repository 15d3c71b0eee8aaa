package ak.group.event;

import app.im.module.User;

/**
 * A user was added as a friend; state is the friend state reached.
 */
public class AddUserEvent {
    public final User user;
    public final int state;

    public AddUserEvent(User user, int state) {
        this.user = user;
        this.state = state;
    }
}
