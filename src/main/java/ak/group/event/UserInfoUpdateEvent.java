package ak.group.event;

import app.im.module.User;

/**
 * My info must be sent to the server; user is the state before the edit, request the kind of update (1: avatar).
 */
public class UserInfoUpdateEvent {
    public final User user;
    public final int request;

    public UserInfoUpdateEvent(User user, int request) {
        this.user = user;
        this.request = request;
    }
}
