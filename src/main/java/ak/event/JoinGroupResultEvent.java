package ak.event;

/**
 * The server's status for the join request made at requestTime.
 */
public class JoinGroupResultEvent {
    public final long requestTime;
    public final String status;
    public final String aimUser;

    public JoinGroupResultEvent(long requestTime, String status, String aimUser) {
        this.requestTime = requestTime;
        this.status = status;
        this.aimUser = aimUser;
    }
}
