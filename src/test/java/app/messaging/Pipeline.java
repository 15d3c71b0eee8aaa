package app.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.group.event.ChatMessageEvent;
import ak.im.LoggedInFixture;
import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SyncManager;
import app.im.module.ChatMessage;
import app.im.module.Group;
import app.im.module.ServerConfig;

import android.content.ContentValues;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support of the messaging tests: alice logged in to the server replacement (LoggedInFixture),
 * other clients of the server (plain Smack, as XmppSessionManager connects), messages as the app's
 * chat screens send them, and the events the app posts.
 */
public final class Pipeline {
    public static final String ALICE = "alice@im.test";
    public static final String BOB = "bob@im.test";
    public static final String TEAM = "team_1@conference.im.test";
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<XMPPTCPConnection> peers = new ArrayList<>();

    /** Every event the app posts. */
    public void onEvent(Object event) {
        events.add(event);
    }

    /** alice logged in to a new server replacement; the app's events recorded from now on. */
    public void start() throws Exception {
        freshProcess();
        LoggedInFixture.login("alice", "alice-pass");
        EventBus.getDefault().register(this);
    }

    /** Only alice's database, opened as her login opens it (no server); events recorded. */
    public void openDatabase() throws Exception {
        freshProcess();
        AppConfigManager.getInstance().setUsername("alice");
        DatabaseHelper.destroy();
        DatabaseHelper.initDBHelper(RuntimeEnvironment.getApplication(), null, "alice", 73);
        EventBus.getDefault().register(this);
    }

    /**
     * Robolectric runs every test in a new Application but keeps the app's singletons: they are
     * put back to how a new process has them (AppContext on this test's Application, so the
     * user's database is a new file, used by the sync and holding the soft key; no sessions in
     * RAM). A field a manager no longer has needs no reset.
     */
    public static void freshProcess() throws Exception {
        set(AppContext.getInstance(), "context", RuntimeEnvironment.getApplication());
        set(SyncManager.getSingleton(), "dbHelper", null);
        set(AKeyManager.getInstance(), "softKey", null);
        for (String sessions : new String[]{"sessionsByWith", "sessionsById"}) {
            Object map = field(AKSessionManager.getInstance(), sessions);
            if (map != null) ((Map<?, ?>) map).clear();
        }
    }

    private static Field declared(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object field(Object owner, String name) throws IllegalAccessException {
        Field f = declared(owner, name);
        return f == null ? null : f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws IllegalAccessException {
        Field f = declared(owner, name);
        if (f != null) f.set(owner, value);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        for (XMPPTCPConnection c : peers) c.disconnect();
        LoggedInFixture.logout();
    }

    /** Another client of the server, logged in as user (password "user-pass"). */
    public XMPPTCPConnection peer(String user) throws Exception {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, user + "-pass").setXmppDomain(server.getXmppDomain())
                .setHost(server.getXmppIP()).setPort(server.getXmppPort()).setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect().login();
        peers.add(c);
        return c;
    }

    /** Enters the team_1 room as user (a peer). */
    public MultiUserChat enterTeam(XMPPTCPConnection c) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom(TEAM));
        muc.join(Resourcepart.from(c.getUser().getLocalpart().toString()));
        return muc;
    }

    /** team_1 once the login's sync has entered its room. */
    public Group joinedTeam() {
        assertTrue("team_1 not joined after login", LoggedInFixture.await(() -> {
            Group g = GroupManager.getInstance().getGroupBySimpleName("team_1");
            return g != null && g.isJoined();
        }, 8000));
        return GroupManager.getInstance().getGroupBySimpleName("team_1");
    }

    /** A message as the app's chat screens send it: chat text, or a control message of ctrlType. */
    public static Message outgoing(String to, Message.Type type, String ctrlType, String body) throws Exception {
        Message m = new Message(to == null ? null : JidCreate.from(to), type);
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody(body);
        JivePropertiesManager.addProperty(m, "message.prop.id", m.getStanzaId());
        if (to != null) JivePropertiesManager.addProperty(m, "message.prop.with", to);
        JivePropertiesManager.addProperty(m, "message.prop.type", ctrlType == null ? "message.prop.type.chat" : "message.prop.ctrl.msgtype");
        if (ctrlType != null) JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", ctrlType);
        return m;
    }

    /**
     * A message of alice to peer (text, or a control message of ctrlType), stored "inprogress" as
     * the chat screen stores it before sending.
     */
    public static Message storedOutgoing(String peer, String ctrlType, String body) throws Exception {
        Message m = outgoing(peer, Message.Type.chat, ctrlType, body);
        ContentValues cv = new ContentValues();
        cv.put("unique_id", m.getStanzaId());
        cv.put("status", "inprogress");
        cv.put("readStatus", "read");
        cv.put("content", body);
        cv.put("with", peer);
        cv.put("src", ALICE);
        cv.put("type", ctrlType == null ? "text" : ctrlType);
        cv.put("dir", "send_message");
        cv.put("chatType", "single");
        cv.put("security", "plain");
        cv.put("timestamp", System.currentTimeMillis());
        DatabaseHelper.getDataBaseHelper().insert("im_msg_his", cv);
        return m;
    }

    /** The first event of type matching which, waited for. */
    public <T> T awaitEvent(Class<T> type, Predicate<T> which) {
        Object[] found = new Object[1];
        LoggedInFixture.await(() -> {
            for (Object e : events) {
                if (type.isInstance(e) && which.test(type.cast(e))) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        }, 8000);
        assertNotNull("no " + type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    /** The message of uniqueId, once the app announced it as received. */
    public ChatMessage awaitReceived(String uniqueId) {
        return awaitEvent(ChatMessageEvent.class, e -> uniqueId.equals(e.chatMessage.getUniqueId())).chatMessage;
    }
}
