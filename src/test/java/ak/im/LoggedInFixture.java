package ak.im;

import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import app.im.module.ServerConfig;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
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
 * Seeded accounts: alice/alice-pass, bob/bob-pass, carol/carol-pass, dave/dave-pass.
 */
public final class LoggedInFixture {
    private static AppServers servers;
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
        logout();
        resetEventBusMainPoster();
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
        cfg.setAccessToken(null);
        cfg.setLoginCategory(2);
        cfg.setCountryCode(null);
        cfg.setJctPin(null);
        cfg.setmUserNameFromIntent(null);
        cfg.setmPasswordFromIntent(null);
        OrganizationManager.getInstance().chooseEnterprise(null);
        ServerConfig.setDiscoverUrl(null);
        servers = AppServers.start();
        cfg.setDiscoverServiceUrl(servers.discoveryUrl());
        cfg.setmOldAppVersion(AKApplication.getAppVersionCode());
        return servers;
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
        return awaitLoggedIn();
    }

    /**
     * Waits for a login under way to open the main screen and for the sync that follows it;
     * gives the intent of the main screen.
     */
    public static Intent awaitLoggedIn() {
        int syncs = count("AKCoreService", "sync after login");
        Intent main = awaitMainActivity(20000);
        if (main == null) {
            throw new AssertionError("the login did not reach the main screen");
        }
        if (!await(() -> count("AKCoreService", "sync after login") > syncs, 30000)) {
            throw new AssertionError("the sync after the login did not end");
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
        return c;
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
     * millis; whether it holds.
     */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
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
        // what the end of the process takes along: the daily check's timer and the user in
        // memory (reloaded at login)
        SyncManager.getSingleton().destroy();
        try {
            field(UserManager.class, "userMe").set(UserManager.getInstance(), null);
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
