package ak.im;

import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.group.event.ChatMessageEvent;
import ak.im.sdk.manager.AKSessionManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.PrivacyManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.im.module.ChatMessage;
import app.im.module.Group;
import app.im.module.ServerConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import server.AppServers;

/**
 * Shared login for tests: starts the server replacement (stubs/server), points the app at it, and
 * logs a seeded account in through the app's own path — the launcher screen, its login form and
 * button, ManualLoginPresenter, the core service's XMPP login, the local data load, the switch to
 * MainActivity and the core service's sync. Robolectric does not run started services itself, so
 * the fixture hands each AKCoreService start to one service controller, as the system would.
 *
 * <pre>
 *   Intent main = LoggedInFixture.login("alice", "alice-pass");   // in a test or @Before
 *   ...
 *   LoggedInFixture.logout();                                      // in @After
 * </pre>
 * Seeded accounts: alice/alice-pass, bob/bob-pass, carol/carol-pass, dave/dave-pass,
 * customerservice/cs-pass. Tests get their data as the app does: the server holds it, or another
 * client of the server sends it (peer, iq, http, message). The app's events after the login are
 * recorded (events, awaitEvent); logout() ends peers and recording with the session.
 */
public final class LoggedInFixture {
    public static final String ALICE = "alice@im.test";
    public static final String BOB = "bob@im.test";
    public static final String TEAM = "team_1@conference.im.test";
    private static AppServers servers;
    private static final List<XMPPTCPConnection> peers = new ArrayList<>();
    private static Recorder recorder;
    private static ServiceController<AKCoreService> service;
    private static ActivityController<AKeyLauncherActivity> launcher;

    private LoggedInFixture() {
    }

    /** The running server replacement, or null. */
    public static AppServers servers() {
        return servers;
    }

    /**
     * Starts a fresh server replacement and puts the app in the state of a fresh install that
     * has shown its guide: no account, no enterprise chosen, discovery pointed at the server.
     */
    public static AppServers startServers() throws Exception {
        AppServers.Settings settings = new AppServers.Settings();
        settings.seedPath = System.getProperty("server.seed");
        return startServers(settings);
    }

    /** startServers() with the server replacement started with settings (another seed, ...). */
    public static AppServers startServers(AppServers.Settings settings) throws Exception {
        logout();
        resetEventBusMainPoster();
        freshProcess();
        // a fresh install has no user databases (AppContext keeps the first test's context, so
        // they would outlive the test)
        for (String db : AppContext.get().databaseList()) {
            AppContext.get().deleteDatabase(db);
        }
        AppConfigManager cfg = AppConfigManager.getInstance();
        try {
            // what a fresh install has stored: nothing (a certificate imported by a test, ...)
            ((SharedPreferences) field(AppConfigManager.class, "settings").get(cfg)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        cfg.setLoginKey(null);
        cfg.setUsername(null);
        cfg.setPassword(null);
        cfg.setPlainPassword(null);
        cfg.setLoginCategory(AppConfigManager.DEFAULT_LOGIN_CATEGORY);
        cfg.setAccessToken(null);
        cfg.setCountryCode(null);
        cfg.setJctPin(null);
        cfg.setmUserNameFromIntent(null);
        cfg.setmPasswordFromIntent(null);
        OrganizationManager.getInstance().chooseEnterprise(null);
        ServerConfig.setDiscoverUrl(null);
        servers = AppServers.start(settings);
        cfg.setDiscoverServiceUrl(servers.discoveryUrl());
        cfg.setmOldAppVersion(AKApplication.getAppVersionCode());
        return servers;
    }

    /**
     * Ends the session and starts the server replacement again on its ports from the seed file
     * seedPath (a server state changed since the login), keeping the app's data.
     */
    public static void restartServers(String seedPath) throws Exception {
        endSession();
        AppServers.Settings settings = new AppServers.Settings();
        settings.seedPath = seedPath;
        settings.httpPort = servers.httpPort();
        settings.httpsPort = servers.httpsPort();
        settings.xmppPort = servers.xmppPort();
        servers.stop();
        servers = AppServers.start(settings);
    }

    /** Launches the launcher screen as the host does and waits until it chose the server. */
    public static AKeyLauncherActivity launch() {
        launchOnly();
        await(() -> ServerConfig.getDiscoverUrl() != null && AppConfigManager.getInstance().getServer().isEffective(), 10000);
        return launcher.get();
    }

    /** Launches the launcher screen as the host does. */
    public static AKeyLauncherActivity launchOnly() {
        launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        return launcher.get();
    }

    /**
     * Logs account in through the launcher's form on a fresh server and waits for the sync that
     * follows; gives the intent the launcher started MainActivity with.
     */
    public static Intent login(String account, String password) throws Exception {
        startServers();
        AKeyLauncherActivity a = launch();
        typeAndClickLogin(a, account, password);
        Intent main = awaitLoggedIn();
        events();
        return main;
    }

    /**
     * Waits for a login under way to open the main screen and for the sync that follows it;
     * gives the intent of the main screen.
     */
    public static Intent awaitLoggedIn() {
        int done = count("AKCoreService", "sync after login done");
        int failed = count("AKCoreService", "sync after login failed");
        Intent main = awaitMainActivity(20000);
        if (main == null) {
            throw new AssertionError("the login did not reach the main screen");
        }
        if (!await(() -> count("AKCoreService", "sync after login done") > done
                || count("AKCoreService", "sync after login failed") > failed, 30000)) {
            throw new AssertionError("the sync after the login did not end");
        }
        if (count("AKCoreService", "sync after login done") == done) {
            throw new AssertionError("the sync after the login failed");
        }
        return main;
    }

    /** Types into the login form and presses the login button. */
    public static void typeAndClickLogin(AKeyLauncherActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.accountInput)).setText(account);
        ((EditText) a.findViewById(R.id.passwordInput)).setText(password);
        a.findViewById(R.id.realLogin).performClick();
    }

    /**
     * Runs the main looper and the core service's pending starts until MainActivity is started;
     * its intent, or null after millis.
     */
    public static Intent awaitMainActivity(long millis) {
        Intent[] main = new Intent[1];
        await(() -> {
            runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                main[0] = next;
            }
            return main[0] != null;
        }, millis);
        // the start is taken: it is not left for a test to find among the screens asked for
        while (main[0] != null && launcher != null && shadowOf(launcher.get()).getNextStartedActivityForResult() != null) {
            // earlier starts of the launcher
        }
        // the launcher finished as it switched to the main screen: the system destroys it
        if (main[0] != null && launcher != null && launcher.get().isFinishing()) {
            launcher.pause().stop().destroy();
            launcher = null;
        }
        return main[0];
    }

    /** Hands every pending start of AKCoreService to the (one) service, as the system does. */
    public static void runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(AKCoreService.class, started).create();
            } else {
                service.withIntent(started);
            }
            service.startCommand(0, 1);
        }
    }

    /**
     * Another client of a seeded account on the running server (a second device, a desktop),
     * logged in with resource; disconnect it when done.
     */
    public static XMPPTCPConnection peer(String account, String password, String resource) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account, password).setXmppDomain(servers.domain())
                .setHost("127.0.0.1").setPort(servers.xmppPort()).setResource(resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect().login();
        peers.add(c);
        return c;
    }

    /** Another client of seeded user (password "user-pass"); disconnected by logout(). */
    public static XMPPTCPConnection peer(String user) throws Exception {
        return peer(user, user + "-pass", "peer");
    }

    /** peer enters the room of the group simpleName. */
    public static MultiUserChat enterRoom(XMPPTCPConnection peer, String simpleName) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(
                JidCreate.entityBareFrom(simpleName + "@conference." + servers.domain()));
        muc.join(Resourcepart.from(peer.getUser().getLocalpart().toString()));
        return muc;
    }

    /** The group simpleName once the login's sync has entered its room. */
    public static Group joinedGroup(String simpleName) {
        if (!await(() -> {
            Group g = GroupManager.getInstance().getGroupBySimpleName(simpleName);
            return g != null && g.isJoined();
        }, 8000)) {
            throw new AssertionError(simpleName + " not joined after login");
        }
        return GroupManager.getInstance().getGroupBySimpleName(simpleName);
    }

    /** A message as the app's chat screens send it: chat text, or a control message of ctrlType. */
    public static Message message(String to, Message.Type type, String ctrlType, String body) throws Exception {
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
        Message m = message(peer, Message.Type.chat, ctrlType, body);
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

    /** Every event the app posted since the first call, until logout(). */
    public static List<Object> events() {
        if (recorder == null) {
            recorder = new Recorder();
            EventBus.getDefault().register(recorder);
        }
        return recorder.events;
    }

    /** Records the app's events. */
    public static final class Recorder {
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onEvent(Object event) {
            events.add(event);
        }
    }

    /** The first event of type matching which (recorded by events()), waited for. */
    public static <T> T awaitEvent(Class<T> type, Predicate<T> which) {
        List<Object> events = events();
        Object[] found = new Object[1];
        await(() -> {
            for (Object e : events) {
                if (type.isInstance(e) && which.test(type.cast(e))) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        }, 8000);
        if (found[0] == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return type.cast(found[0]);
    }

    /** The message of uniqueId, once the app announced it as received. */
    public static ChatMessage awaitReceived(String uniqueId) {
        return awaitEvent(ChatMessageEvent.class, e -> uniqueId.equals(e.chatMessage.getUniqueId())).chatMessage;
    }

    /** The core service, once started. */
    public static AKCoreService service() {
        return service == null ? null : service.get();
    }

    /** Whether the app logged a message under tag (without the app's prefix) that contains text. */
    public static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }

    /** How many messages the app logged under tag (without the app's prefix) that contain text. */
    public static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AKey-" + tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Runs the main looper until condition holds (polling for work of other threads), at most
     * millis; whether it holds. A condition that throws (it read what another thread was changing)
     * is tried again; if it still throws at the end, that is thrown.
     */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException raced = null;
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException e) {
                raced = e;
            }
            if (System.currentTimeMillis() > end) {
                if (raced != null) {
                    throw raced;
                }
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Robolectric runs every test in a new Application but keeps the app's singletons: they are
     * put back to how a new process has them (AppContext on this test's Application, no user
     * database in the sync, no soft key, secure mode off, no friends or sessions in RAM,
     * no FileProvider roots of an earlier Application).
     */
    private static void freshProcess() throws ReflectiveOperationException {
        field(AppContext.class, "context").set(AppContext.getInstance(), RuntimeEnvironment.getApplication());
        field(SyncManager.class, "dbHelper").set(SyncManager.getSingleton(), null);
        field(AKeyManager.class, "softKey").set(AKeyManager.getInstance(), null);
        field(AKeyManager.class, "security").setBoolean(null, false);
        field(UserManager.class, "friendsMap").set(UserManager.getInstance(), null);
        for (String sessions : new String[]{"sessionsByWith", "sessionsById"}) {
            ((Map<?, ?>) field(AKSessionManager.class, sessions).get(AKSessionManager.getInstance())).clear();
        }
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /**
     * As user (a peer), calls the app server's HTTP API at path (with its query) and gives the
     * JSON reply.
     */
    public static JSONObject http(String user, String password, String path) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = "http://127.0.0.1:" + servers.httpPort() + "/";
        String token = call(client, new Request.Builder()
                .url(base + "app/query_username?type=id&key=" + user + "&passwd=" + password).build()).getString("access_token");
        return call(client, new Request.Builder().url(base + path).header("X-Access-Token", token)
                .post(RequestBody.create(null, new byte[0])).build());
    }

    private static JSONObject call(OkHttpClient client, Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Sends a set IQ of element/namespace with child (XML) from peer to its server; waits for the result. */
    public static void iq(XMPPTCPConnection peer, String element, String namespace, String child) throws Exception {
        IQ iq = new IQ(element, namespace) {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket();
                xml.append(child);
                return xml;
            }
        };
        iq.setType(IQ.Type.set);
        iq.setTo(JidCreate.domainBareFrom(peer.getXMPPServiceDomain()));
        peer.createStanzaCollectorAndSend(iq).nextResultOrThrow();
    }

    /** Texts of the views of the dialog shown last (empty when none is showing). */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            views(d.getWindow().getDecorView(), v -> {
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                    texts.add(((TextView) v).getText().toString());
                }
            });
        }
        return texts;
    }

    /** Clicks the shown view with this text in the dialog shown last. */
    public static void clickInDialog(String text) {
        List<View> hit = new ArrayList<>();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                hit.add(v);
            }
        });
        hit.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void views(View v, Consumer<View> each) {
        each.accept(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), each);
            }
        }
    }

    /**
     * Robolectric empties the main looper between tests; a main-thread event of the event bus
     * still queued then leaves its poster waiting for a message that never comes, and no later
     * main-thread event is delivered. A new process starts with an empty poster: so does the test.
     */
    public static void resetEventBusMainPoster() {
        try {
            Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
            synchronized (poster) {
                Object queue = field(poster.getClass(), "queue").get(poster);
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                    // events of the previous test are dropped
                }
                field(poster.getClass(), "handlerActive").setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("event bus internals changed", e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Ends the session (service, connection, database, launcher) and stops the server. */
    public static void logout() {
        if (recorder != null) {
            EventBus.getDefault().unregister(recorder);
            recorder = null;
        }
        for (XMPPTCPConnection c : peers) {
            c.disconnect();
        }
        peers.clear();
        endSession();
        if (servers != null) {
            servers.stop();
            servers = null;
        }
        Log.i("LoggedInFixture", "logged out");
    }

    /**
     * Ends the session as the end of the app's process does, keeping the stored account and the
     * server: the next launch logs in automatically.
     */
    public static void endSession() {
        AKApplication.setAppHadLogin(false);
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (launcher != null) {
            launcher.destroy();
            launcher = null;
        }
        XmppSessionManager.getInstance().disconnect();
        // what the end of the process takes along: the daily check's timer, the user and the
        // strangers in memory (reloaded at login) and the stamps read
        SyncManager.getSingleton().destroy();
        PrivacyManager.Companion.getInstance().setSignatureInfo("");
        try {
            field(UserManager.class, "userMe").set(UserManager.getInstance(), null);
            field(UserManager.class, "strangersMap").set(UserManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DatabaseHelper.destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedService() != null) {
            // dropped: the process that asked for them ended
        }
        app.clearNextStartedActivities();
    }
}
