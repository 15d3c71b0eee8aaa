package ak.event;

/**
 * A request to join the group aimUser; requestTime links it to the screen that made it.
 */
public class JoinGroupRequestEvent {
    public final long requestTime;
    public final String aimUser;
    public final String verTips;

    public JoinGroupRequestEvent(long requestTime, String aimUser, String verTips) {
        this.requestTime = requestTime;
        this.aimUser = aimUser;
        this.verTips = verTips;
    }
}
