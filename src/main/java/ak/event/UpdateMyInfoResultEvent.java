package ak.event;

import com.asim.protobuf.Akeychat;

/**
 * Result of updating my public info; code 1 marks an avatar update.
 */
public class UpdateMyInfoResultEvent {
    public final int code;
    public final Akeychat.UserPublicSetResponse response;
    private final boolean success;

    public UpdateMyInfoResultEvent(boolean success, int code, Akeychat.UserPublicSetResponse response) {
        this.success = success;
        this.code = code;
        this.response = response;
    }

    public boolean isSuccess() {
        return success;
    }
}
