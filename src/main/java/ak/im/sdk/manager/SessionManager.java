/*
 * Asks the chat server which desktop clients of this account are online, and logs one of them out,
 * over blocking IQ round trips through ChatServiceIQ. The singleton holds no state. A failed query
 * returns null. A successful logout posts RefreshDesktopSessionsEvent. generateOneSession turns a
 * protobuf DesktopSessionInfo into an OnlineSession that carries only its session id.
 */
package ak.im.sdk.manager;

import ak.group.event.RefreshDesktopSessionsEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.im.module.DesktopSessions;
import app.im.module.OnlineSession;
import im.smack.QueryOnlineSessionsIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

/**
 * The other clients (desktops) logged in with this account, as the server lists them.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static final String DESKTOP_SESSION_ELEMENT = "desktopsession";
    private static final String DESKTOP_SESSION_NS = "http://messenger.example/protocol/xmpp/iq/onlinedesktopsessions";

    private SessionManager() {
    }

    private static class InstanceHolder {
        static final SessionManager INSTANCE = new SessionManager();
    }

    public static SessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The desktop sessions online now, or null when the server could not be asked.
     */
    public DesktopSessions queryOnlineDesktopSessions() {
        try {
            // The request is addressed with UserManager.getIQFromTo, from this account's bare JID
            // to the home XMPP domain, and the call blocks until the reply arrives or fails.
            IQ reply = ChatServiceIQ.sendAndWait(new QueryOnlineSessionsIQ(true, UserManager.getIQFromTo()));
            if (!(reply instanceof QueryOnlineSessionsIQ)) {
                Logger.w(TAG, "unexpected reply:" + reply);
                return null;
            }
            QueryOnlineSessionsIQ result = (QueryOnlineSessionsIQ) reply;
            // A reply of the right type but with no session list counts as a refusal. A reply of
            // the wrong type is logged separately; both return null.
            if (result.getmOnlineSessions() == null) {
                Logger.w(TAG, "server refused the session list");
                return null;
            }
            return new DesktopSessions(result.getmOnlineSessions(), result.getmTotalCount());
        } catch (Exception e) {
            Logger.w(TAG, "query desktop sessions failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Logs the desktop session out. Returns "success", or the reason it failed.
     */
    public String deleteDesktopSessions(String sessionId) {
        ChatServiceIQ iq = ChatServiceIQ.request(DESKTOP_SESSION_ELEMENT, DESKTOP_SESSION_NS, IQ.Type.set)
                .param("sessionid", sessionId);
        try {
            ChatServiceIQ.sendAndWait(iq);
            EventBusHelper.sendEvent(new RefreshDesktopSessionsEvent());
            return "success";
        } catch (XMPPException.XMPPErrorException e) {
            Logger.w(TAG, "server refused to delete session " + sessionId + ":" + e.getMessage());
            String text = e.getXMPPError().getDescriptiveText();
            // Server text is preferred. Without it the XMPP error condition's name is returned, so
            // this branch yields non-null text.
            return text != null ? text : e.getXMPPError().getCondition().toString();
        } catch (Exception e) {
            Logger.w(TAG, "delete session failed:" + e.getMessage());
            return e.getMessage() != null ? e.getMessage() : "error";
        }
    }

    public OnlineSession generateOneSession(Akeychat.DesktopSessionInfo info) {
        // Null info, or info without a session id, yields null rather than an empty session.
        if (info == null || !info.hasSessionid()) return null;
        OnlineSession session = new OnlineSession();
        session.setSessionid(info.getSessionid());
        return session;
    }
}
