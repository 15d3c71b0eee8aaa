package ak.group.event;

/**
 * Asks the session list to refresh; with is the session concerned.
 */
public class GlobalRefreshEvent {
    public final String with;
    public final int type;

    public GlobalRefreshEvent(String with, int type) {
        this.with = with;
        this.type = type;
    }
}
