package app.im.module;

/**
 * One desktop client logged in with this account.
 */
public class OnlineSession {
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
