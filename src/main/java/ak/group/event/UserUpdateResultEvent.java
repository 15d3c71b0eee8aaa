package ak.group.event;

import com.asim.protobuf.Akeychat;

/**
 * Result of updating my info on the server; updateType 1 is an avatar update.
 */
public class UserUpdateResultEvent {
    public final boolean success;
    public final int updateType;
    public final Akeychat.UserPublicSetResponse response;

    public UserUpdateResultEvent(boolean success, int updateType, Akeychat.UserPublicSetResponse response) {
        this.success = success;
        this.updateType = updateType;
        this.response = response;
    }

    /** A failure with no response. */
    public UserUpdateResultEvent() {
        this(false, 0, null);
    }
}
