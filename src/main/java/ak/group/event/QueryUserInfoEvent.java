package ak.group.event;

/**
 * Asks for the info of jid to be queried from the server.
 */
public class QueryUserInfoEvent {
    public final String jid;

    public QueryUserInfoEvent(String jid) {
        this.jid = jid;
    }
}
