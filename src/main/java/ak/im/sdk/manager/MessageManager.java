/*
 * Received XMPP messages become ChatMessage objects in buildChatMessage, and saveMessage stores
 * them: unstable chats in UnstableMessageManager, all others as rows of im_msg_his, with the
 * session's last local sequence number moved forward and AKey ciphertext queued for decryption.
 * Two single-thread executors keep order: recver runs the handlers of received stanzas, and
 * dbHandler runs database tasks; both go through runTask, which logs a failing task so the queue
 * goes on. Gaps are filled by pullChatMessageIfNecessary, which asks pullMessages for pages over
 * ChatServiceIQ, stores the replies and records the fetched range in AKSessionManager.
 * preloadSessions gives the server's session list to SessionPreloadTask, and vote or review
 * attachment paths are cached in memory and kept as JSON in simple_data.
 */
package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.group.event.ChatMessageEvent;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import app.im.module.ChatMessage;
import app.im.module.NotificationBean;
import app.im.module.WebMessageBuilder;
import app.messaging.RawEncrMessageDecryptionHandler;
import app.messaging.SentResultListener;
import app.messaging.Task;
import im.smack.QueryExternalAppIQ;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.asim.protobuf.Akeychat.ChatSessionInfo;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.Jid;

/**
 * Chat messages: parses the XMPP messages received, keeps them in the im_msg_his table (unstable
 * chats in UnstableMessageManager), queries and updates them, and pulls missing ones from the
 * server by session and sequence number.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";
    /**
     * Rows of chat messages; the vote and review attachment paths go to simple_data instead.
     */
    private static final String TABLE = "im_msg_his";
    /**
     * Security of a stored message whose content is still the ciphertext for an AKey.
     */
    static final String RAW_ENCRYPTION = "raw_encryption";
    /**
     * Largest count asked for in one fetch while filling a gap, so a gap of 24 messages is pulled
     * as a page of 20 and then one of 4.
     */
    private static final int PULL_PAGE = 20;

    /**
     * Sessions waiting for SessionPreloadTask, highest priority first.
     */
    public static PriorityBlockingQueue<PreloadEntry> preloadQueue;

    /**
     * Runs the handlers of received stanzas one after another.
     */
    private static final ExecutorService recver = Executors.newSingleThreadExecutor(r -> {
        // One named daemon thread, so a handler still queued or running does not keep the process
        // from ending.
        Thread t = new Thread(r, "message-recver");
        t.setDaemon(true);
        return t;
    });

    /**
     * Attachment paths per vote or review id, loaded from simple_data the first time an id is
     * used; each list is guarded by synchronizing on the list itself.
     */
    private static final Map<String, List<String>> voteOrReviewAttachPaths = new ConcurrentHashMap<>();

    /**
     * Runs database work one after another, off the caller's thread.
     */
    private final ExecutorService dbHandler = Executors.newSingleThreadExecutor(r -> {
        // The singleton holds this executor, so all database tasks of the app share one thread and
        // run in the order they were added.
        Thread t = new Thread(r, "message-db");
        t.setDaemon(true);
        return t;
    });

    /**
     * The row number is not used; each row maps alone through mapChatMessage.
     */
    private final DatabaseHelper.RowMapper<ChatMessage> chatMessageRowMapper = (cursor, rowNum) -> mapChatMessage(cursor);

    /**
     * Take how sending a message's attachment ended: in a single (or unstable) chat, and in a group.
     */
    public final SentResultListener singleChatSendCallback = new SingleChatSendCallback(this);
    public final SentResultListener groupFileSendCallback = new GroupFileSendCallback(this);

    private MessageManager() {
    }

    private static class InstanceHolder {
        static final MessageManager INSTANCE = new MessageManager();
    }

    public static MessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Looked up on every call, since it is null until the user's database can be opened; the
     * callers here check for null and then do nothing or return null.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getDataBaseHelper();
    }

    /**
     * True once the per-user database can be opened.
     */
    public boolean isInit() {
        return db() != null;
    }

    public DatabaseHelper.RowMapper<ChatMessage> getChatMessageRowMapper() {
        return chatMessageRowMapper;
    }

    public void addDBHandler(Task task) {
        dbHandler.execute(() -> runTask(task));
    }

    public void addDBHandler(Runnable runnable) {
        // A Runnable is wrapped as a Task so it gets the same error logging as the other database
        // tasks.
        dbHandler.execute(() -> runTask(runnable::run));
    }

    public static void addHandlerIntoRecver(Task task) {
        recver.execute(() -> runTask(task));
    }

    /**
     * Exceptions are caught and logged here, so a failing task is reported and the next task in
     * the same queue still runs on that thread.
     */
    private static void runTask(Task task) {
        try {
            task.execute();
        } catch (Exception e) {
            Logger.e(TAG, "task failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    // ---- XMPP message properties ----

    public static Object getProperty(Message message, String name) {
        return JivePropertiesManager.getProperty(message, name);
    }

    public static String getStringProperty(Message message, String name) {
        // Any property type is turned into text, so a numeric property 12 comes back as "12"; a
        // missing one gives null.
        Object value = JivePropertiesManager.getProperty(message, name);
        return value == null ? null : value.toString();
    }

    public static void addProperty(Stanza stanza, String name, Object value) {
        JivePropertiesManager.addProperty(stanza, name, value);
    }

    /**
     * The sender of the stanza, bare when withoutResource is true.
     */
    public static String getJid(Stanza stanza, boolean withoutResource) {
        return getJid(stanza.getFrom(), withoutResource);
    }

    /**
     * Null gives null; "a@b/res" becomes "a@b" when withoutResource is true and stays as it is
     * otherwise.
     */
    public static String getJid(Jid jid, boolean withoutResource) {
        if (jid == null) return null;
        return withoutResource ? jid.asBareJid().toString() : jid.toString();
    }

    /**
     * Numbers are narrowed to long and strings trimmed and parsed; " 42 " gives 42, while "abc",
     * null or any other type gives def.
     */
    private static long toLong(Object value, long def) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    // ---- parsing received messages ----

    /**
     * A plain text message of a single chat; it is stored and counted as unread. Null when it
     * can't be parsed or was received before.
     */
    public static ChatMessage parseSinglePlainMessage(Message message) {
        // The default chat type is only used when the stanza is no groupchat and carries no chat
        // type property.
        ChatMessage msg = buildChatMessage(message, "single");
        if (msg == null) return null;
        // The type is forced to text, whatever control type buildChatMessage found.
        msg.setType("text");
        // A message already stored gives null here, so the unread count is not raised twice for
        // it.
        if (!getInstance().saveMessage(msg)) return null;
        AKSessionManager.getInstance().updateSessionUnreadCountByDefault(msg);
        return msg;
    }

    /**
     * A single-chat message of any type (file, image, card...). With save false it is only parsed;
     * the caller counts it as unread.
     */
    public static ChatMessage parseSingleChatMessage(Message message, boolean save) {
        ChatMessage msg = buildChatMessage(message, "single");
        if (msg == null) return null;
        if (save && !getInstance().saveMessage(msg)) return null;
        return msg;
    }

    /**
     * The notice that a member took a screenshot in a group: stored as a tip of the group, not
     * counted as unread.
     */
    public static ChatMessage parseGroupScreenShotMessage(Message message) {
        // Group is the default here, so a screenshot notice sent as a chat-type stanza without a
        // chat type property is still kept as a group tip.
        ChatMessage msg = buildChatMessage(message, "group");
        // A notice with an empty body is dropped before anything is stored.
        if (msg == null || TextUtils.isEmpty(msg.getContent())) return null;
        msg.setType("tips");
        msg.setReadStatus("read");
        if (!getInstance().saveMessage(msg)) return null;
        return msg;
    }

    /**
     * Builds a ChatMessage from the stanza and its properties; null without an id or a sender.
     */
    static ChatMessage buildChatMessage(Message message, String defaultChatType) {
        if (message == null || message.getFrom() == null) return null;
        String uniqueId = getStringProperty(message, "message.prop.id");
        // The message id property wins; the stanza id is used only when it is missing or empty.
        if (TextUtils.isEmpty(uniqueId)) uniqueId = message.getStanzaId();
        if (TextUtils.isEmpty(uniqueId)) return null;
        ChatMessage msg = new ChatMessage();
        msg.setUniqueId(uniqueId);
        String propType = getStringProperty(message, "message.prop.type");
        String ctrlType = getStringProperty(message, "message.prop.ctrl.msgtype");
        // A chat type property or an empty control type gives text; otherwise the control type is
        // kept, so a control type of file with a non-chat type gives file.
        msg.setType("message.prop.type.chat".equals(propType) || TextUtils.isEmpty(ctrlType) ? "text" : ctrlType);
        String chatType = getStringProperty(message, "message.prop.chattype");
        boolean group = message.getType() == Message.Type.groupchat;
        // The chat type property wins; without it a groupchat stanza is a group message and any
        // other stanza takes defaultChatType.
        if (TextUtils.isEmpty(chatType)) chatType = group ? "group" : defaultChatType;
        msg.setChatType(chatType);
        String myJid = UserManager.getMyStrJid();
        Jid from = message.getFrom();
        if (group) {
            // From a room: room@service/nick, where the nick is the member's user name.
            msg.setWith(from.asBareJid().toString());
            // The nick is looked up as a user name; an empty nick or an unknown one leaves the
            // sender null, and such a message counts as received.
            String nick = from.getResourceOrEmpty().toString();
            String sender = TextUtils.isEmpty(nick) ? null : UserManager.getJidByName(nick);
            msg.setFrom(sender);
            // A message of this account echoed by the room is marked as sent, so it is stored
            // read.
            msg.setDir(sender != null && sender.equals(myJid) ? "send_message" : "recv_message");
        } else {
            String sender = from.asBareJid().toString();
            msg.setFrom(sender);
            // Only when the bare sender is this account and the stanza has a recipient is the chat
            // taken from the recipient; otherwise the sender is the chat.
            if (sender.equals(myJid) && message.getTo() != null) {
                // sent by this account from another device
                msg.setWith(message.getTo().asBareJid().toString());
                msg.setDir("send_message");
            } else {
                msg.setWith(sender);
                msg.setDir("recv_message");
            }
        }
        String body = message.getBody();
        // A missing body is stored as an empty string, never null.
        msg.setContent(body == null ? "" : body);
        long time = toLong(getProperty(message, "message.prop.timestamp"), 0);
        // A missing, unreadable, zero or negative server time falls back to the time of parsing.
        msg.setTimestamp(String.valueOf(time > 0 ? time : System.currentTimeMillis()));
        // A missing sequence number becomes 0, which saveMessage and pullChatMessageIfNecessary
        // both treat as no sequence number.
        msg.setmSeqNO(toLong(getProperty(message, "message.prop.seqNo"), 0));
        String status = getStringProperty(message, "message.prop.status");
        msg.setStatus(TextUtils.isEmpty(status) ? "success" : status);
        // Only received messages start unread; sent ones, from any device, start read.
        msg.setReadStatus("recv_message".equals(msg.getDir()) ? "unread" : "read");
        String aKeyType = getStringProperty(message, "message.prop.akeytype");
        if (!TextUtils.isEmpty(aKeyType)) {
            // ciphertext for an AKey: RawEncrMessageDecryptionHandler decrypts it later
            msg.setAKeyType(aKeyType);
            msg.setSecurity(RAW_ENCRYPTION);
        } else {
            String security = getStringProperty(message, "message.prop.security");
            msg.setSecurity(TextUtils.isEmpty(security) ? "plain" : security);
        }
        // Runs after content, type and chat type are set, because it reads all three.
        inflateExtras(msg);
        // the users a notice names are looked up as it arrives, strangers too
        if (msg.getNotificationBean() != null) {
            NotificationManger.Companion.getInstance().setNotificationMoreInfo(msg.getNotificationBean(), msg.getType());
        }
        return msg;
    }

    /**
     * Fills what the content of notification, vote and review messages carries.
     */
    private static void inflateExtras(ChatMessage msg) {
        // Only the first matching case is used: the notification chat type is checked before the
        // vote and review types.
        String content = msg.getContent();
        if (TextUtils.isEmpty(content)) return;
        try {
            if ("session_type_notification".equals(msg.getChatType())) {
                NotificationBean bean = new Gson().fromJson(content, NotificationBean.class);
                if (bean != null) {
                    // The notification takes the message type as its own notification type.
                    bean.setNotificationType(msg.getType());
                    msg.setNotificationBean(bean);
                }
            } else if ("muc_vote".equals(msg.getType())) {
                JSONObject json = JSON.parseObject(content);
                if (json != null && json.containsKey("mucvoteid")) {
                    msg.setmVoteInfo(new ChatMessage.VoteInfo(json.getString("mucvoteid")));
                }
            } else if ("muc_review".equals(msg.getType())) {
                JSONObject json = JSON.parseObject(content);
                if (json != null && json.containsKey("mucreviewid")) {
                    msg.setmReviewInfo(new ChatMessage.ReviewInfo(json.getString("mucreviewid")));
                }
            }
        } catch (Exception e) {
            // Unreadable content only loses its extras; the message itself is still kept and
            // returned.
            Logger.w(TAG, "illegal content of " + msg.getType() + ":" + e.getMessage());
        }
    }

    /**
     * Keeps the message: unstable chats in RAM, all others in the database. False when it is
     * already known or can't be stored.
     */
    boolean saveMessage(ChatMessage msg) {
        // Unstable messages get no row id, no sequence update and no decryption task.
        if ("unstable".equals(msg.getChatType())) {
            return UnstableMessageManager.getIntance().addUnstableMessage(msg);
        }
        DatabaseHelper helper = db();
        if (helper == null) {
            Logger.w(TAG, "db is not ready, message dropped:" + msg.getUniqueId());
            return false;
        }
        // A negative row id is taken as a message already in the table or an insert that failed,
        // and the caller then drops the message.
        long rowId = helper.insert(TABLE, toContentValues(msg));
        if (rowId < 0) {
            Logger.w(TAG, "message exists or insert failed:" + msg.getUniqueId());
            return false;
        }
        // The row id becomes the message id, so delChatHisById can remove this row later.
        msg.setId(String.valueOf(rowId));
        // Only messages with a sequence number above 0 move the session's last local sequence
        // number.
        if (msg.getmSeqNO() > 0) {
            AKSessionManager.getInstance().updateSessionLocalLastMessageSeq(msg);
        }
        if (RAW_ENCRYPTION.equals(msg.getSecurity())) {
            // Queued on the database thread, so it runs after the insert it follows has finished.
            addDBHandler(new RawEncrMessageDecryptionHandler(AppContext.get()));
        }
        return true;
    }

    /**
     * The message id is not written, so the table assigns it; the timestamp string is stored as a
     * number, and an unreadable one becomes 0.
     */
    private static ContentValues toContentValues(ChatMessage msg) {
        ContentValues cv = new ContentValues();
        cv.put("unique_id", msg.getUniqueId());
        cv.put("status", msg.getStatus());
        cv.put("readStatus", msg.getReadStatus());
        cv.put("content", msg.getContent());
        cv.put("with", msg.getWith());
        cv.put("src", msg.getFrom());
        cv.put("type", msg.getType());
        cv.put("dir", msg.getDir());
        cv.put("chatType", msg.getChatType());
        cv.put("security", msg.getSecurity());
        // The AKey type goes to the e2e_head column, and the sender to src.
        cv.put("e2e_head", msg.getAKeyType());
        cv.put("timestamp", toLong(msg.getTimestamp(), 0));
        cv.put("seq_no", msg.getmSeqNO());
        return cv;
    }

    private static String column(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        // A column the query did not select and an SQL NULL both give null.
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    /**
     * Inverse of toContentValues; the extras are rebuilt from the content, but no user lookup for
     * notices is made when reading.
     */
    private static ChatMessage mapChatMessage(Cursor c) {
        if (c == null) return null;
        ChatMessage msg = new ChatMessage();
        msg.setId(column(c, "_id"));
        msg.setUniqueId(column(c, "unique_id"));
        msg.setStatus(column(c, "status"));
        msg.setReadStatus(column(c, "readStatus"));
        msg.setContent(column(c, "content"));
        msg.setWith(column(c, "with"));
        msg.setFrom(column(c, "src"));
        msg.setType(column(c, "type"));
        msg.setDir(column(c, "dir"));
        msg.setChatType(column(c, "chatType"));
        msg.setSecurity(column(c, "security"));
        msg.setAKeyType(column(c, "e2e_head"));
        msg.setTimestamp(column(c, "timestamp"));
        // The sequence number is read as text and parsed, so NULL or unreadable text gives 0.
        msg.setmSeqNO(toLong(column(c, "seq_no"), 0));
        inflateExtras(msg);
        return msg;
    }

    // ---- queries and updates ----

    public List<ChatMessage> queryForList(DatabaseHelper.RowMapper<ChatMessage> rowMapper, String sql, String... args) {
        DatabaseHelper helper = db();
        // Null here means no database; getAllRawEncrMessage turns that into an empty list.
        if (helper == null) return null;
        return helper.queryForList(rowMapper, sql, args);
    }

    public ChatMessage getOneMessageByUniqueId(String uniqueId) {
        DatabaseHelper helper = db();
        // A null unique id or a missing database gives null without a query.
        if (helper == null || uniqueId == null) return null;
        return helper.queryForObject(chatMessageRowMapper,
                "SELECT * FROM im_msg_his WHERE unique_id=?", new String[]{uniqueId});
    }

    /**
     * Messages still holding AKey ciphertext, oldest first.
     */
    public List<ChatMessage> getAllRawEncrMessage() {
        List<ChatMessage> list = queryForList(chatMessageRowMapper,
                "SELECT * FROM im_msg_his WHERE security=? ORDER BY timestamp ASC", RAW_ENCRYPTION);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Writes the status of a sent message and, when the server gave them, its time and sequence
     * number.
     */
    public void updateSendStatusAndTimestamp(ChatMessage msg, String status, String timestamp, long seqNO) {
        DatabaseHelper helper = db();
        if (helper == null) return;
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // An empty timestamp keeps the stored time, and a sequence number of 0 or less keeps the
        // stored one; a status of failed with no time and 0 changes only the status.
        if (!TextUtils.isEmpty(timestamp)) {
            cv.put("timestamp", toLong(timestamp, 0));
        }
        if (seqNO > 0) {
            cv.put("seq_no", seqNO);
        }
        helper.update(TABLE, cv, "unique_id=?", new String[]{msg.getUniqueId()});
    }

    /**
     * Writes every field of the message over its stored row.
     */
    public void updateIMMessage(ChatMessage msg) {
        DatabaseHelper helper = db();
        if (helper == null || msg == null) return;
        ContentValues cv = toContentValues(msg);
        // The unique id is the key of the where clause and is not rewritten; any other field that
        // is null in msg sets its column to NULL.
        cv.remove("unique_id");
        helper.update(TABLE, cv, "unique_id=?", new String[]{msg.getUniqueId()});
    }

    public void delChatHisById(String id) {
        DatabaseHelper helper = db();
        if (helper == null || id == null) return;
        helper.deleteById(TABLE, id);
    }

    /**
     * Deletes the whole chat history with one user or group.
     */
    public void delChatHisByName(String with) {
        DatabaseHelper helper = db();
        if (helper == null || with == null) return;
        // Removes every row whose with column matches, in single and group chats alike.
        helper.deleteByField(TABLE, "with", with);
    }

    /**
     * A local tip in a chat (member joined, owner changed...). It is stored and announced; with
     * countUnread it also counts as unread.
     */
    public void generateOneTipsMessage(String from, String with, String chatType, String dir, long time,
                                       String content, boolean countUnread) {
        ChatMessage msg = new ChatMessage();
        // A random id, so a tip never matches a stored message and its insert is not refused as a
        // known one.
        msg.setUniqueId(UUID.randomUUID().toString());
        msg.setFrom(from);
        msg.setWith(with);
        msg.setChatType(chatType);
        msg.setDir(dir);
        msg.setType("tips");
        msg.setContent(content);
        msg.setTimestamp(String.valueOf(time));
        msg.setStatus("success");
        msg.setReadStatus(countUnread ? "unread" : "read");
        msg.setSecurity("plain");
        // When the tip can't be stored, nothing is counted or announced.
        if (!saveMessage(msg)) return;
        if (countUnread) {
            AKSessionManager.getInstance().updateSessionUnreadCountByDefault(msg);
        }
        EventBusHelper.sendEvent(new ChatMessageEvent(msg, "recv_message".equals(dir), true));
    }

    /**
     * A web page share ready to be sent; the chat screen sends it.
     */
    public static ChatMessage generateOneShareWebMessage(WebMessageBuilder builder) {
        // The builder's fields go into the content as JSON under these keys; the chat partner is
        // left for the caller to set.
        JSONObject content = new JSONObject();
        content.put("app_id", builder.getAppId());
        content.put("app_name", builder.getAppName());
        content.put("app_icon", builder.getAppIcon());
        content.put("web_url", builder.getWebUrl());
        content.put("web_des", builder.getWebDes());
        content.put("web_thumb_url", builder.getWebThumbUrl());
        content.put("web_title", builder.getWebTitle());
        ChatMessage msg = new ChatMessage();
        msg.setUniqueId(UUID.randomUUID().toString());
        msg.setType(builder.getMessageContentType());
        msg.setChatType(builder.getChatType());
        msg.setContent(content.toJSONString());
        msg.setFrom(UserManager.getMyStrJid());
        msg.setDir("send_message");
        // In progress and read, as it is to be sent by this account.
        msg.setStatus("inprogress");
        msg.setReadStatus("read");
        msg.setSecurity("plain");
        msg.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return msg;
    }

    /**
     * Remembers a local attachment of a vote or review, by its workflow id.
     */
    public static void addVoteOrReviewAttachPathList(String id, String path) {
        if (id == null || path == null) return;
        List<String> paths = voteOrReviewAttachPaths.get(id);
        if (paths == null) {
            // Two threads may both load the list; putIfAbsent keeps the first one stored, and the
            // other thread switches to it so no path is lost.
            paths = loadAttachPaths(id);
            List<String> prior = voteOrReviewAttachPaths.putIfAbsent(id, paths);
            if (prior != null) paths = prior;
        }
        // Serializes adding and writing for one id, so two paths added at once both reach the
        // stored JSON.
        synchronized (paths) {
            // A path already known for this id is neither added nor written again.
            if (paths.contains(path)) return;
            paths.add(path);
            DatabaseHelper helper = db();
            // Without a database the path stays in memory only and is not written.
            if (helper == null) return;
            ContentValues cv = new ContentValues();
            cv.put("key", attachPathsKey(id));
            // The whole list is written each time as a JSON array, updating the key's row when it
            // exists and inserting it otherwise.
            cv.put("value", JSON.toJSONString(paths));
            if (helper.isExistsByField("simple_data", "key", attachPathsKey(id))) {
                helper.update("simple_data", cv, "key=?", new String[]{attachPathsKey(id)});
            } else {
                helper.insert("simple_data", cv);
            }
        }
    }

    private static String attachPathsKey(String id) {
        return "vote_review_attach_" + id;
    }

    private static List<String> loadAttachPaths(String id) {
        List<String> paths = new ArrayList<>();
        DatabaseHelper helper = db();
        if (helper == null) return paths;
        // Reads the first column of the row stored under the id's key; no row or empty text gives
        // an empty list.
        String value = helper.queryForObject((c, n) -> c.getString(0),
                "SELECT value FROM simple_data WHERE key=?", new String[]{attachPathsKey(id)});
        if (!TextUtils.isEmpty(value)) {
            JSONArray array = JSON.parseArray(value);
            for (int i = 0; i < array.size(); i++) {
                paths.add(array.getString(i));
            }
        }
        return paths;
    }

    // ---- server side ----

    /**
     * The third-party application with the given id, from the server's list.
     */
    public Observable<Akeychat.ExternalApplication> queryThirdAppInfo(String appId) {
        // Nothing is asked until subscription; the whole application list is fetched each time and
        // searched by id, with an exception while waiting passed on as an error.
        return Observable.create(emitter -> {
            IQ reply = ChatServiceIQ.sendAndWait(new QueryExternalAppIQ(UserManager.getIQFromTo()));
            Akeychat.ExternalApplicationsResponse response = reply instanceof QueryExternalAppIQ
                    ? ((QueryExternalAppIQ) reply).getMResponse() : null;
            if (response == null) {
                emitter.onError(new IllegalStateException("no application list"));
                return;
            }
            // A return code other than 0 fails with the server's own description.
            if (response.getResult().getReturnCode() != 0) {
                emitter.onError(new IllegalStateException(response.getResult().getDescription()));
                return;
            }
            for (Akeychat.ExternalApplication app : response.getApplicationsList()) {
                // Emits the first application with the id and completes; if none matches, the
                // stream ends with an error.
                if (app.getId().equals(appId)) {
                    emitter.onNext(app);
                    emitter.onComplete();
                    return;
                }
            }
            emitter.onError(new IllegalStateException("unknown application:" + appId));
        });
    }

    /**
     * After a message with a sequence number arrived: pulls the ones between the last fetched and
     * it, so the session has no gap. Sessions never fetched are left to the preload.
     */
    public static void pullChatMessageIfNecessary(ChatMessage msg, String chatType) {
        long seq = msg.getmSeqNO();
        if (seq <= 0 || msg.getWith() == null) return;
        AKSessionManager sessions = AKSessionManager.getInstance();
        app.im.module.AKSession session = sessions.getAKSession(msg.getWith());
        long fetched = session.getFetchedLastSeqNo();
        // A fetched mark of 0 or less means the session was never fetched, and a sequence number
        // not above it means there is no gap.
        if (fetched <= 0 || seq <= fetched) return;
        // Example: fetched 10 and a new message 35 give a page from 11 with count 20, then one
        // from 31 with count 4; message 35 itself is not asked for, and the mark moves to 35.
        long next = fetched + 1;
        while (next < seq) {
            int count = (int) Math.min(PULL_PAGE, seq - next);
            List<ChatMessage> pulled = "group".equals(chatType)
                    ? pullGroupChatMessage(session.getSessionId(), next, count)
                    : pullSingleChatMessage(session.getSessionId(), next, count, chatType);
            if (pulled == null) {
                // the gap stays recorded, a later message tries again
                Logger.w(TAG, "pull missing messages failed:" + session.getSessionId());
                return;
            }
            // An empty page ends the loop, and the fetched mark is still moved to seq below.
            if (pulled.isEmpty()) break;
            next += count;
        }
        sessions.advanceFetchedLastSeq(session, seq);
    }

    public static List<ChatMessage> pullGroupChatMessage(String sessionId, long seqNo, int count) {
        return pullMessages(sessionId, "group", seqNo, count);
    }

    public static List<ChatMessage> pullSingleChatMessage(String sessionId, long seqNo, int count, String chatType) {
        return pullMessages(sessionId, chatType, seqNo, count);
    }

    /**
     * Asks the server for count messages of the session from seqNo on (a negative count: backwards
     * from seqNo). Those not known yet are stored. Null when the server could not be asked.
     */
    private static List<ChatMessage> pullMessages(String sessionId, String chatType, long seqNo, int count) {
        // The count is passed as given, so a negative count asks backwards from seqNo.
        ChatServiceIQ iq = ChatServiceIQ.request(ChatServiceIQ.FETCH_MESSAGES, IQ.Type.get)
                .param("sessionid", sessionId)
                .param("chattype", chatType)
                .param("seqno", seqNo)
                .param("count", count);
        ChatServiceIQ reply = sendFetch(iq);
        if (reply == null) return null;
        List<ChatMessage> result = new ArrayList<>();
        // The lowest and highest sequence numbers in this reply; messages without one do not
        // change the range.
        long first = Long.MAX_VALUE;
        long last = 0;
        for (Message m : reply.messages) {
            ChatMessage msg = buildChatMessage(m, chatType);
            if (msg == null) continue;
            // The result of saveMessage is not checked, so messages already known still come back,
            // and a page of them does not end the loop in pullChatMessageIfNecessary.
            getInstance().saveMessage(msg);
            result.add(msg);
            if (msg.getmSeqNO() > 0) {
                first = Math.min(first, msg.getmSeqNO());
                last = Math.max(last, msg.getmSeqNO());
            }
        }
        // The fetched range is only recorded when at least one message had a sequence number.
        if (last > 0) {
            AKSessionManager.getInstance().updateFetchedRange(sessionId, first, last);
        }
        Logger.i(TAG, "pulled " + result.size() + " messages of " + sessionId + " from " + seqNo + ",count:" + count);
        return result;
    }

    /**
     * The server's state of the session's messages sent between the two times; the stored ones
     * take the status the server gives.
     */
    public static List<ChatMessage> pullSingleChatMessageStatus(String sessionId, long fromTime, long toTime) {
        // Asks by time range instead of sequence number, with no count.
        ChatServiceIQ iq = ChatServiceIQ.request(ChatServiceIQ.FETCH_MESSAGES, IQ.Type.get)
                .param("sessionid", sessionId)
                .param("fromtime", fromTime)
                .param("totime", toTime);
        ChatServiceIQ reply = sendFetch(iq);
        if (reply == null) return null;
        List<ChatMessage> result = new ArrayList<>();
        DatabaseHelper helper = db();
        for (Message m : reply.messages) {
            // The message is parsed but not stored; only the status of a row with the same unique
            // id is changed, and a message not stored here changes nothing.
            ChatMessage msg = buildChatMessage(m, "single");
            if (msg == null) continue;
            if (helper != null) {
                ContentValues cv = new ContentValues();
                cv.put("status", msg.getStatus());
                helper.update(TABLE, cv, "unique_id=?", new String[]{msg.getUniqueId()});
            }
            result.add(msg);
        }
        return result;
    }

    /**
     * After the sync: the server's sessions are asked for, and SessionPreloadTask pulls those with
     * messages not fetched yet, unread first.
     */
    public static void preloadSessions() {
        ChatServiceIQ reply = sendFetch(ChatServiceIQ.request(ChatServiceIQ.CHAT_SESSIONS, IQ.Type.get));
        if (reply == null) return;
        List<ChatSessionInfo> sessions = new ArrayList<>();
        // Each item is a map of strings: sessionid, type as an Akeychat.ChatType name, peer,
        // lastseq and unread; a missing or unreadable number becomes 0.
        for (Map<String, String> item : reply.items) {
            sessions.add(ChatSessionInfo.newBuilder().setSessionId(item.get("sessionid"))
                    .setType(Akeychat.ChatType.valueOf(item.get("type"))).setPeername(item.get("peer"))
                    .setLastMessageSeqNo(toLong(item.get("lastseq"), 0))
                    .setUnReadCount((int) toLong(item.get("unread"), 0)).build());
        }
        try {
            // The preload runs on the calling thread; its exceptions are logged and not passed on.
            new SessionPreloadTask(sessions).accept(0L);
        } catch (Exception e) {
            Logger.w(TAG, "preload failed:" + e.getMessage());
        }
    }

    /**
     * Null for a failed or timed-out request as well as for a reply of another class; callers read
     * null as the server could not be asked.
     */
    private static ChatServiceIQ sendFetch(ChatServiceIQ iq) {
        try {
            IQ reply = ChatServiceIQ.sendAndWait(iq);
            if (reply instanceof ChatServiceIQ) return (ChatServiceIQ) reply;
            Logger.w(TAG, "unexpected reply:" + reply);
        } catch (Exception e) {
            Logger.w(TAG, "fetch messages failed:" + e.getMessage());
        }
        return null;
    }

    /**
     * One session waiting in preloadQueue.
     */
    public static class PreloadEntry {
        public static final int STATE_NEW = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_LOADED = 2;

        /**
         * Shared by all entries; the static synchronized methods are the only access to it.
         */
        private static int currentPriority = 0;

        /**
         * One of STATE_NEW, STATE_LOADING or STATE_LOADED.
         */
        public int state;
        public long fetchedLastSeqNo;
        public ChatSessionInfo info;
        public int unreadCount;
        public int priority;

        public static synchronized int getCurrentPriority() {
            return currentPriority;
        }

        /**
         * The next entry gets a lower priority than the one just taken.
         */
        public static synchronized void reducePriority() {
            // It starts at 0 and only goes down by one per call, as nothing here resets it.
            currentPriority--;
        }
    }
}
