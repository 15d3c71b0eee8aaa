package ak.im.t2;

import ak.test.MainThreadEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.common.AppContext;
import ak.database.DatabaseHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.PrivacyManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.utils.StringUtils;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.im.module.User;
import im.smack.LoginResultEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowDialog;
import server.AppServers;

/**
 * Test support for the main screen, portal and "me" tab tests: puts the app in the state the
 * launcher's login (ManualLoginPresenter) leaves it in, against the local server replacement,
 * and small waits and dialog look-ups.
 */
public final class LoggedIn {
    private static AppServers servers;

    private LoggedIn() {
    }

    public static AppServers servers() throws Exception {
        if (servers == null) {
            servers = AppServers.start();
        }
        return servers;
    }

    public static void stopServers() {
        XmppSessionManager.getInstance().disconnect();
        if (servers != null) {
            servers.stop();
            servers = null;
        }
    }

    /**
     * Logs in account username (seeded on the server replacement) as ManualLoginPresenter does:
     * discovery, the account kept, the user's database opened; my info is stored as the sync
     * would store it. No XMPP session (see connect()).
     */
    public static User as(String username, String password, String nickname) throws Exception {
        MainThreadEvents.restart();
        AppConfigManager cfg = AppConfigManager.getInstance();
        XmppSessionManager.getInstance().disconnect();
        AKApplication.setAppHadLogin(false);
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
        cfg.setDiscoverServiceUrl(servers().discoveryUrl());
        cfg.startDiscover(servers().enterpriseId(), true, true).blockingFirst();
        // A new login: the previous user's sessions are let go as on an account change.
        cfg.setUsername(null);
        cfg.setLoginKey(username);
        cfg.setPassword(password);
        cfg.setPlainPassword(password);
        cfg.setUsername(username);
        cfg.saveLoginConfig();
        // a fresh install: the previous test's data is let go
        UserManager.getInstance().destroy();
        DatabaseHelper.destroy();
        AppContext.get().deleteDatabase(username);
        forget(SyncManager.getSingleton(), "dbHelper");
        DatabaseHelper.initDBHelper(AppContext.get(), cfg.getOldUsername(), cfg.getUsername(), 73);
        DatabaseHelper db = DatabaseHelper.getDataBaseHelper();
        UserManager.getInstance().initDbhelper(db);
        PrivacyManager.Companion.getInstance().initDbhelper(db);
        cfg.loadSecurityConfig();
        User me = UserManager.getInstance().getUserMe();
        me.setName(username);
        me.setJID(StringUtils.getJidByName(username));
        me.setNickName(nickname);
        me.setAkeyId(null);
        me.setPasscodeSwitch(false);
        me.setVersionCode(0);
        me.setHeadImgThumb(null);
        me.setHeadImgOrignal(null);
        me.setRegion(null);
        UserManager.getInstance().setUserMe(me);
        UserManager.getInstance().initLocalFriends();
        UserManager.getInstance().initLocalStrangers();
        AKApplication.setAppHadLogin(true);
        forgetFileProviderRoots();
        return UserManager.getInstance().getUserMe();
    }

    /** FileProvider keeps the directories of the first test's app for the whole run. */
    private static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static void forget(Object owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** The XMPP login the core service runs after the username was found. */
    public static void connect() {
        assertEquals(LoginResultEvent.SUCCESS, XmppSessionManager.getInstance().login().resultCode);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for at most 10 s of background work. */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Texts of the views of the dialog shown last (empty when none is showing). */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), texts, null);
        }
        return texts;
    }

    /** Clicks the view with this text in the dialog shown last. */
    public static void clickInDialog(String text) {
        List<View> hit = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>(), v -> {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                hit.add(v);
            }
        });
        hit.get(0).performClick();
        idle();
    }

    private static void collect(View v, List<String> texts, java.util.function.Consumer<View> each) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) v).getText().toString());
        }
        if (each != null) {
            each.accept(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, each);
            }
        }
    }
}
