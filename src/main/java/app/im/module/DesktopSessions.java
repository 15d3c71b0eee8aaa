package app.im.module;

import java.util.List;

/**
 * The desktop clients logged in with this account, as the server lists them.
 */
public class DesktopSessions {
    private final List<OnlineSession> sessions;
    private final long totalCount;

    public DesktopSessions(List<OnlineSession> sessions, long totalCount) {
        this.sessions = sessions;
        this.totalCount = totalCount;
    }

    public List<OnlineSession> getSessions() {
        return sessions;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
