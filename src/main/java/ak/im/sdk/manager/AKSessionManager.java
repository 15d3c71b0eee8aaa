package ak.im.sdk.manager;

import ak.database.DatabaseHelper;
import ak.group.event.SessionChangedEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.im.module.AKSession;
import app.im.module.ChatMessage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat sessions (the msg_session table): per user or group, the server's session id, the unread
 * count, the last local sequence number and how far messages were fetched from the server. A new
 * session takes the peer's JID as its id until the server names another.
 */
public class AKSessionManager {
    private static final String TAG = "AKSessionManager";
    private static final String TABLE = "msg_session";

    private final Map<String, AKSession> sessionsByWith = new ConcurrentHashMap<>();
    private final Map<String, AKSession> sessionsById = new ConcurrentHashMap<>();

    private AKSessionManager() {
    }

    private static class InstanceHolder {
        static final AKSessionManager INSTANCE = new AKSessionManager();
    }

    public static AKSessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getDataBaseHelper();
    }

    private static AKSession mapSession(Cursor c) {
        AKSession session = new AKSession(c.getString(c.getColumnIndex("session_id")));
        session.setFetchedLastSeqNo(c.getLong(c.getColumnIndex("fetch_last_seq")));
        return session;
    }

    /**
     * The sessions held belong to the database they were read from: another user's database
     * starts with none.
     */
    private DatabaseHelper cachedDb;

    private void checkDatabase(DatabaseHelper helper) {
        if (helper != cachedDb) {
            sessionsByWith.clear();
            sessionsById.clear();
            cachedDb = helper;
        }
    }

    private void cache(String with, AKSession session) {
        sessionsByWith.put(with, session);
        sessionsById.put(session.getSessionId(), session);
    }

    /**
     * The session with a user or group, created when there is none yet.
     */
    public synchronized AKSession getAKSession(String with) {
        checkDatabase(db());
        AKSession session = sessionsByWith.get(with);
        if (session != null) return session;
        DatabaseHelper helper = db();
        if (helper != null) {
            session = helper.queryForObject((c, n) -> mapSession(c),
                    "SELECT * FROM msg_session WHERE \"with\"=?", new String[]{with});
        }
        if (session == null) {
            session = new AKSession(with);
            session.setFetchedLastSeqNo(-1);
            if (helper != null) {
                ContentValues cv = new ContentValues();
                cv.put("with", with);
                cv.put("session_id", with);
                helper.insert(TABLE, cv);
            }
        }
        cache(with, session);
        return session;
    }

    /**
     * The session the server knows under this id, or null.
     */
    public synchronized AKSession getAKSessionBySessionId(String sessionId) {
        if (sessionId == null) return null;
        checkDatabase(db());
        AKSession session = sessionsById.get(sessionId);
        if (session != null) return session;
        DatabaseHelper helper = db();
        if (helper == null) return null;
        String with = helper.queryForObject((c, n) -> c.getString(0),
                "SELECT \"with\" FROM msg_session WHERE session_id=?", new String[]{sessionId});
        return with == null ? null : getAKSession(with);
    }

    /**
     * Unread messages of all sessions.
     */
    public int getTotalUnread() {
        DatabaseHelper helper = db();
        if (helper == null) return 0;
        Integer total = helper.queryForObject((c, n) -> c.getInt(0),
                "SELECT SUM(unread) FROM msg_session", null);
        return total == null ? 0 : total;
    }

    /**
     * A received message adds one unread to its session.
     */
    public synchronized void updateSessionUnreadCountByDefault(ChatMessage msg) {
        if (msg == null || msg.getWith() == null || !"recv_message".equals(msg.getDir())) return;
        getAKSession(msg.getWith());
        DatabaseHelper helper = db();
        if (helper == null) return;
        Integer unread = helper.queryForObject((c, n) -> c.getInt(0),
                "SELECT unread FROM msg_session WHERE \"with\"=?", new String[]{msg.getWith()});
        ContentValues cv = new ContentValues();
        cv.put("unread", (unread == null ? 0 : unread) + 1);
        cv.put("chat_type", msg.getChatType());
        helper.update(TABLE, cv, "\"with\"=?", new String[]{msg.getWith()});
        EventBusHelper.sendEvent(new SessionChangedEvent(msg.getWith()));
    }

    /**
     * Records the highest sequence number stored locally in the message's session.
     */
    public synchronized void updateSessionLocalLastMessageSeq(ChatMessage msg) {
        if (msg == null || msg.getWith() == null || msg.getmSeqNO() <= 0) return;
        getAKSession(msg.getWith());
        DatabaseHelper helper = db();
        if (helper == null) return;
        ContentValues cv = new ContentValues();
        cv.put("last_local_message_seq", msg.getmSeqNO());
        helper.update(TABLE, cv, "\"with\"=? AND last_local_message_seq<?",
                new String[]{msg.getWith(), String.valueOf(msg.getmSeqNO())});
    }

    /**
     * A message just sent got seqNO: when it directly follows the last fetched one, nothing is
     * missing and the fetched mark moves on.
     */
    public synchronized void maybeUpdateFetchedInfoAfterSendAMessage(long seqNO, String with) {
        if (seqNO <= 0 || with == null) return;
        AKSession session = getAKSession(with);
        if (session.getFetchedLastSeqNo() == seqNO - 1) {
            advanceFetchedLastSeq(session, seqNO);
        }
    }

    synchronized void advanceFetchedLastSeq(AKSession session, long seqNO) {
        if (seqNO <= session.getFetchedLastSeqNo()) return;
        session.setFetchedLastSeqNo(seqNO);
        DatabaseHelper helper = db();
        if (helper == null) return;
        ContentValues cv = new ContentValues();
        cv.put("fetch_last_seq", seqNO);
        helper.update(TABLE, cv, "session_id=?", new String[]{session.getSessionId()});
    }

    /**
     * Messages first..last of the session were fetched: widens the fetched range.
     */
    synchronized void updateFetchedRange(String sessionId, long first, long last) {
        AKSession session = getAKSessionBySessionId(sessionId);
        if (session == null) {
            // the session id is the peer's JID for sessions made here
            session = getAKSession(sessionId);
        }
        advanceFetchedLastSeq(session, last);
        DatabaseHelper helper = db();
        if (helper == null) return;
        ContentValues cv = new ContentValues();
        cv.put("fetch_first_seq", first);
        helper.update(TABLE, cv, "session_id=? AND (fetch_first_seq<=0 OR fetch_first_seq>?)",
                new String[]{session.getSessionId(), String.valueOf(first)});
        Logger.d(TAG, "fetched " + first + ".." + last + " of " + sessionId);
    }
}
