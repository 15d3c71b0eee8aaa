package ak.test.t3;

import ak.test.MainThreadEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.api.UserNameApi;
import ak.application.AKApplication;
import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.PrivacyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.utils.StringUtils;
import app.im.module.Group;
import app.im.module.User;
import im.smack.LoginResultEvent;

import android.os.Handler;
import android.os.Looper;

import com.asim.protobuf.Akeychat;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.AppServers;

/**
 * The state the app is in after a login (as ManualLoginPresenter leaves it), against the server
 * replacement, with contacts, groups and messages put in the way sync and the message listener
 * put them.
 */
public final class LoggedIn {
    /** The home server's domain (stubs/server/seed.json). */
    public static final String DOMAIN = "im.test";
    private static AppServers servers;

    private LoggedIn() {
    }

    public static synchronized AppServers servers() throws Exception {
        if (servers == null) {
            servers = AppServers.start();
        }
        return servers;
    }

    /**
     * Logs username in locally, without a connection: the server discovered, a fresh per-user
     * database, friends and strangers loaded, me set.
     */
    public static User as(String username) throws Exception {
        MainThreadEvents.restart();
        XmppSessionManager.getInstance().disconnect();
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
        AppConfigManager cfg = AppConfigManager.getInstance();
        cfg.setDiscoverServiceUrl(servers().discoveryUrl());
        cfg.startDiscover(servers().enterpriseId(), true, true).blockingFirst();
        cfg.setUsername(username);
        loadLocalData(username);
        // the user as loaded after login (a fresh process has none yet)
        User me = UserManager.getInstance().getUserMe();
        me.setName(username);
        me.setJID(StringUtils.getJidByName(username));
        me.setNickName(username + "-me");
        UserManager.getInstance().setUserMe(me);
        return me;
    }

    /**
     * The app's login of a seeded account: its username looked up on the app server and kept,
     * the XMPP login of the core service, then the user's local data loaded.
     */
    public static void online(String account, String password) throws Exception {
        as(account);
        AppConfigManager cfg = AppConfigManager.getInstance();
        UserNameApi.UserNameResult found = UserManager.queryUserName(account, password, "id", "manual_login").blockingFirst();
        assertEquals(0, found.returnCode);
        cfg.setLoginKey(account);
        cfg.setPassword(password);
        cfg.setPlainPassword(password);
        cfg.setUsername(found.username);
        cfg.saveLoginConfig();
        assertEquals(LoginResultEvent.SUCCESS, XmppSessionManager.getInstance().login().resultCode);
        loadLocalData(found.username);
    }

    private static void loadLocalData(String username) {
        AppConfigManager cfg = AppConfigManager.getInstance();
        DatabaseHelper.destroy();
        AppContext.get().deleteDatabase(username);
        DatabaseHelper.initDBHelper(AppContext.get(), cfg.getOldUsername(), cfg.getUsername(), 73);
        DatabaseHelper db = DatabaseHelper.getDataBaseHelper();
        UserManager.getInstance().initDbhelper(db);
        PrivacyManager.Companion.getInstance().initDbhelper(db);
        cfg.loadSecurityConfig();
        UserManager.getInstance().initLocalFriends();
        UserManager.getInstance().initLocalStrangers();
        AKApplication.setAppHadLogin(true);
    }

    /** A friend as the friend sync adds one. */
    public static User friend(String name, String nickname) {
        return friend(Akeychat.UserPublicSyncResponse.newBuilder().setUsername(name).setNickname(nickname));
    }

    public static User friend(Akeychat.UserPublicSyncResponse.Builder info) {
        Akeychat.UserPublicSyncResponse p = info.setVersioncode(1).build();
        User u = UserManager.getInstance().generateAFriend(p);
        UserManager.getInstance().addOneUserIntoContacters(u);
        UserManager.getInstance().saveOrUpdateUserInDBWithoutWorker(u);
        return u;
    }

    public static Group group(String simpleName, String nickname) {
        Group g = new Group(StringUtils.getGroupNameBySimpleName(simpleName));
        g.setNickName(nickname);
        GroupManager.getInstance().addGroupIntoRamAndDB(g);
        return g;
    }

    /** A text message received from a user (security null: plain). */
    public static void received(String from, String body, String security) throws Exception {
        Message m = new Message(JidCreate.from(UserManager.getMyStrJid()), Message.Type.chat);
        m.setFrom(JidCreate.from(StringUtils.getJidByName(from) + "/android"));
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody(body);
        if (security != null) MessageManager.addProperty(m, "message.prop.security", security);
        MessageManager.parseSinglePlainMessage(m);
    }

    /** Runs the main looper until done holds, waiting at most 10 s for background work. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
