package ak.event;

import app.im.module.User;

/**
 * My info must be updated on the server with the uploaded avatar URLs.
 */
public class UserUpdateNeedEvent {
    public final User user;
    public final String fullUrl;
    public final String thumbUrl;

    public UserUpdateNeedEvent(User user, String fullUrl, String thumbUrl) {
        this.user = user;
        this.fullUrl = fullUrl;
        this.thumbUrl = thumbUrl;
    }
}
