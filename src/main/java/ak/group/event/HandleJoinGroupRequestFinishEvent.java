package ak.group.event;

/**
 * A join-group request was handled; mError is "success" or the error text.
 */
public class HandleJoinGroupRequestFinishEvent {
    public final String mError;

    public HandleJoinGroupRequestFinishEvent(String mError) {
        this.mError = mError;
    }
}
