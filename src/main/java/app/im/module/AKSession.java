package app.im.module;

/**
 * The local state of one chat session: how far its messages have been fetched from the server.
 */
public class AKSession {
    private final String sessionId;
    private long fetchedLastSeqNo;

    public AKSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getFetchedLastSeqNo() {
        return fetchedLastSeqNo;
    }

    public void setFetchedLastSeqNo(long fetchedLastSeqNo) {
        this.fetchedLastSeqNo = fetchedLastSeqNo;
    }
}
