/*
 * Robolectric tests of the launcher activity. They cover how it picks among the logo screen, the
 * guide, the error hint and the login form, and how a login through it ends. Each test first
 * prepares state through LoggedInFixture and the AppConfigManager singleton, either by starting
 * the servers or by logging in and ending the session. It then launches AKeyLauncherActivity and
 * reads view visibility, toasts, dialog texts, started activity and service intents, and
 * broadcasts. Asynchronous outcomes are polled with LoggedInFixture.await, and tearDown logs out
 * after every test.
 */
package ak.im.ui.activity;

import static org.junit.Assert.*;
import static ak.im.LoggedInFixture.dialogTexts;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.common.AppConstants;
import ak.event.AKIntentPurposeEvent;
import ak.event.NewAppVersionEvent;
import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.EventBusHelper;
import im.smack.LoginResultEvent;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, its start modes and the login through it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherLoginTest {
    /**
     * The config singleton; tests set inputs on it before a launch and read the stored results
     * from it afterwards.
     */
    private final AppConfigManager cfg = AppConfigManager.getInstance();

    @After
    public void tearDown() {
        LoggedInFixture.logout();
    }

    /**
     * Throws if the id is missing from the current layout, so a wrong id fails the test instead of
     * reading as hidden.
     */
    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the next service intent started on the application, or null. Tests use
     * null to show that a refused login started no service.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    // a first start finds the default server and offers its login form.
    @Test
    public void firstStartDiscoversTheServerAndShowsTheLoginForm() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        assertEquals("203.0.113.12", EnterpriseManager.getInstance().getCurrentEnterpriseInfo().serverAddress);
        // The XMPP domain comes from what discovery returned, not from the input.
        assertEquals("im.test", cfg.getServer().getXmppDomain());
        assertTrue(LoggedInFixture.await(() -> visible(a, R.id.loginLayout), 5000));
        assertFalse(visible(a, R.id.fakeLogin));
        assertTrue(visible(a, R.id.gotoSignUp));

        a.findViewById(R.id.gotoSignUp).performClick();
        // Each click must start one activity; getNextStartedActivity takes it, and the intent's
        // URI form names the target page.
        Intent signUp = shadowOf(a).getNextStartedActivity();
        assertTrue(signUp.toUri(0), signUp.toUri(0).contains("SignUpEntrancePage"));
        a.findViewById(R.id.forgetPassword).performClick();
        Intent reset = shadowOf(a).getNextStartedActivity();
        assertTrue(reset.toUri(0), reset.toUri(0).contains("ResetPasswordPage"));
    }

    // NO_SERVER_INFO: no server can be found: logo screen with login and sign-up buttons.
    @Test
    public void withoutAServerTheLogoScreenOffersLoginAndSignUp() throws Exception {
        LoggedInFixture.startServers();
        // This discovery URL gives no server answer, so the launcher takes the NO_SERVER_INFO
        // path.
        cfg.setDiscoverServiceUrl("http://127.0.0.1:1/discover/");
        AKeyLauncherActivity a = LoggedInFixture.launchOnly();
        assertTrue(LoggedInFixture.await(() -> visible(a, R.id.fakeLogin) && visible(a, R.id.fakeSign), 5000));
        assertFalse(visible(a, R.id.loginLayout));
        a.findViewById(R.id.fakeLogin).performClick();
        // The logo screen's login button shows the form at once, with no waiting.
        assertTrue(visible(a, R.id.loginLayout));
        // the server choice is offered
        assertTrue(visible(a, R.id.serverSelectIcon));
    }

    // without network the launcher says so; it starts again when the network is back.
    @Test
    public void networkLossShowsTheHintAndItsReturnRestartsTheLaunch() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        // the start check the chosen server triggers is done
        assertTrue(LoggedInFixture.await(() -> LoggedInFixture.count("AppConfigManager", "discovered server") >= 2, 5000));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so that it can be restored for the second half.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast makes the launcher read the active network again and show the
        // no-network hint over the form.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoggedInFixture.await(() -> false, 0);
        assertEquals(a.getString(R.string.have_not_accessiable_network), text(a, R.id.errorStateHint));
        assertFalse(visible(a, R.id.loginLayout));

        shadowOf(cm).setActiveNetworkInfo(up);
        // Restoring the network and broadcasting again hides the hint and brings the form back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoggedInFixture.await(() -> false, 0);
        assertFalse(visible(a, R.id.errorStateHint));
        assertTrue(visible(a, R.id.loginLayout));
    }

    // with no storage the launch stops on the storage error; storage found is remembered.
    @Test
    public void networkChangeChecksStorageFirst() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        // AppConstants.pendingText serves as the storage root here. Setting it to null makes
        // onChange find no storage, and the finally puts it back so that the second half and later
        // tests see the root.
        String root = AppConstants.pendingText;
        try {
            AppConstants.pendingText = null;
            // onChange is called directly rather than through a broadcast.
            a.onChange();
            assertEquals(a.getString(R.string.have_not_accessiable_sdcard), text(a, R.id.errorStateHint));
            assertFalse(visible(a, R.id.loginLayout));
        } finally {
            AppConstants.pendingText = root;
        }
        // With the config's root cleared, the next onChange finds the storage and writes the root
        // back, as the assertion after it shows.
        cfg.setRootPath(null);
        a.onChange();
        assertEquals(root, cfg.getRootPath());
        assertTrue(visible(a, R.id.loginLayout));
    }

    // typed account (spaces dropped) and password (ends trimmed) log in; the
    // main screen opens with the purpose intent the launcher was given.
    @Test
    public void manualLoginOpensTheMainScreenWithThePurpose() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        Intent purpose = new Intent("ak.test.OPEN_CHAT");
        // The purpose event is sent before the login so that the launcher already holds it when it
        // opens the main screen.
        EventBusHelper.sendEvent(new AKIntentPurposeEvent(AKeyLauncherActivity.class, purpose));
        // The account " ali ce " must end as alice and the password " alice-pass " as alice-pass,
        // as the config checks below show.
        LoggedInFixture.typeAndClickLogin(a, " ali ce ", " alice-pass ");
        assertTrue(visible(a, R.id.loginAnim));
        // While the login runs, the animation shows and the login button is disabled.
        assertFalse(a.findViewById(R.id.realLogin).isEnabled());

        Intent main = LoggedInFixture.awaitLoggedIn();
        // The main intent clears the task and carries the purpose twice: as its own action and as
        // the parcelable extra under enter_main_activity_purpose_key.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("ak.test.OPEN_CHAT", main.getAction());
        assertEquals("ak.test.OPEN_CHAT", ((Intent) main.getParcelableExtra("enter_main_activity_purpose_key")).getAction());
        assertTrue(a.isFinishing());
        assertTrue(AKApplication.isAppHadLogin());
        assertEquals("alice", cfg.getUsername());
        assertEquals("alice", cfg.getLoginKey());
        assertEquals("alice-pass", cfg.getPassword());
        assertNotNull(cfg.getAccessToken());
        assertTrue(cfg.isOnline());
    }

    // the next start logs the stored account in by itself, with the name kept from before.
    @Test
    public void storedCredentialsLogInAutomaticallyOnTheNextStart() throws Exception {
        LoggedInFixture.login("bob", "bob-pass");
        // After endSession the next launch shows the login animation instead of the form, so the
        // stored account is used without typing.
        LoggedInFixture.endSession();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        assertTrue(visible(a, R.id.loginAnim));
        assertFalse(visible(a, R.id.loginLayout));
        assertNotNull(LoggedInFixture.awaitLoggedIn());
        assertTrue(LoggedInFixture.logged("UserManager", "from local cache"));
        assertTrue(cfg.isOnline());
    }

    // a stored password the XMPP server refuses: the automatic login fails and
    // marks it invalid, and the next start asks for it on the form.
    @Test
    public void refusedStoredPasswordIsAskedForAgain() throws Exception {
        LoggedInFixture.login("bob", "bob-pass");
        LoggedInFixture.endSession();
        // The stored password is replaced by one the server refuses, so the automatic login must
        // fail.
        cfg.setPassword("old-pass");
        LoggedInFixture.launch();
        assertTrue(LoggedInFixture.await(() -> {
            // Each poll also runs the services started so far, then waits for both the
            // invalid-password flag and a shown dialog.
            LoggedInFixture.runStartedServices();
            return cfg.isPwdInvalid() && !dialogTexts().isEmpty();
        }, 10000));
        assertFalse(AKApplication.isAppHadLogin());

        LoggedInFixture.endSession();
        // The next launch fills in the kept account but leaves the password empty, and it starts
        // no service.
        AKeyLauncherActivity a = LoggedInFixture.launch();
        assertTrue(visible(a, R.id.loginLayout));
        assertEquals("bob", text(a, R.id.accountInput));
        assertEquals("", text(a, R.id.passwordInput));
        assertNull(nextService());
    }

    // credentials handed over by another app log in once the server is known.
    @Test
    public void credentialsFromAnotherAppLogIn() throws Exception {
        LoggedInFixture.startServers();
        // The credentials are put on the config before the launch, as another app would hand them
        // over.
        cfg.setmUserNameFromIntent("carol");
        cfg.setmPasswordFromIntent("carol-pass");
        LoggedInFixture.launch();
        assertNotNull(LoggedInFixture.awaitLoggedIn());
        assertEquals("carol", cfg.getUsername());
    }

    // a refused password: dialog with the server's reason; OK clears the password, also after
    // a failure of another kind was shown.
    @Test
    public void wrongPasswordIsRefusedWithADialog() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        // A CONNECT_FAILED dialog is shown and dismissed first, so the later check proves that OK
        // still clears the password after a failure of another kind.
        a.showLoginResultDialog("no connection", LoginResultEvent.CONNECT_FAILED);
        LoggedInFixture.clickInDialog(a.getString(R.string.ensure));
        LoggedInFixture.typeAndClickLogin(a, "alice", "not-her-password");
        // The wrong-password dialog carries the server's reason text.
        assertTrue(LoggedInFixture.await(() -> dialogTexts().toString().contains("wrong password"), 10000));
        LoggedInFixture.clickInDialog(a.getString(R.string.ensure));
        // Dismissing the dialog clears the password field, enables the button again and hides the
        // animation; no service starts and no had-login flag is set.
        assertEquals("", text(a, R.id.passwordInput));
        assertTrue(a.findViewById(R.id.realLogin).isEnabled());
        assertFalse(visible(a, R.id.loginAnim));
        assertNull(nextService());
        assertFalse(AKApplication.isAppHadLogin());
    }

    // empty account or password stop before anything is sent.
    @Test
    public void emptyAccountOrPasswordIsRefusedOnTheSpot() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        // The account made of spaces is empty once the spaces are dropped, and the password of two
        // spaces is empty once its ends are trimmed, so each gets its own toast.
        LoggedInFixture.typeAndClickLogin(a, "   ", "alice-pass");
        assertEquals(a.getString(R.string.account_name_should_not_be_null), ShadowToast.getTextOfLatestToast());
        LoggedInFixture.typeAndClickLogin(a, "alice", "  ");
        assertEquals(a.getString(R.string.passwd_not_null), ShadowToast.getTextOfLatestToast());
        // Waits 300 ms on a condition that stays false, giving any late service start time to
        // appear before the null check.
        LoggedInFixture.await(() -> false, 300);
        assertNull(nextService());
    }

    // the login key of a phone login carries "00" and the country code, except for 86.
    @Test
    public void phoneLoginKeyFollowsTheChosenCountryCode() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        // Switches the form to phone login before the country results come in.
        a.findViewById(R.id.loginCategorySelect).performClick();
        // A result under code 25 with countryNumber 44 sets the label to +44 and stores 44 in the
        // config.
        a.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("countryNumber", "44"));
        assertEquals("+44", text(a, R.id.countryCodeTV));
        assertEquals("44", cfg.getCountryCode());
        EditText account = a.findViewById(R.id.accountInput);
        account.setText("7700 900123");
        // Trace: the space in "7700 900123" is dropped, giving 7700900123, and 00 plus 44 is put
        // in front, giving 00447700900123.
        assertEquals("00447700900123", a.getLoginKey());

        a.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("countryNumber", "86"));
        account.setText("13800000001");
        // For 86 the number is used as typed, with no prefix.
        assertEquals("13800000001", a.getLoginKey());

        // A cancelled result is ignored, so the code stays 86 and does not become 1.
        a.onActivityResult(25, Activity.RESULT_CANCELED, new Intent().putExtra("countryNumber", "1"));
        assertEquals("86", cfg.getCountryCode());
        a.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("countryNumber", "44"));
        account.setText("");
        ((EditText) a.findViewById(R.id.passwordInput)).setText("x");
        // With an empty phone number and a password filled in, the click shows the phone-specific
        // toast rather than the account one.
        a.findViewById(R.id.realLogin).performClick();
        assertEquals(a.getString(R.string.phone_should_not_be_null), ShadowToast.getTextOfLatestToast());
    }

    // the certificate login needs a certificate and a PIN, and the signing stand-in
    // refuses to sign; the refused PIN is forgotten and nothing is sent.
    @Test
    public void certificateLoginIsRefusedWhenTheCertificateCannotSign() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        ((EditText) a.findViewById(R.id.accountInput)).setText("alice");
        ((EditText) a.findViewById(R.id.passwordInput)).setText("alice-pass");
        // Without an imported certificate, the certificate login stops with a toast before asking
        // for a PIN.
        a.findViewById(R.id.realLoginWithCA).performClick();
        assertTrue(LoggedInFixture.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no certificate"), 5000));

        cfg.importCertificate(a, LoggedInFixture.servers().certificatePem());
        // After the import, the click starts an activity for result under request code 46, which
        // asks for the PIN.
        a.findViewById(R.id.realLoginWithCA).performClick();
        assertTrue(LoggedInFixture.await(() -> {
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            return r != null && r.requestCode == 46;
        }, 5000));

        // The PIN comes back as the passcode extra. Signing then fails, the PIN is cleared from
        // the config, and no service starts.
        a.onActivityResult(46, Activity.RESULT_OK, new Intent().putExtra("passcode", "2468"));
        assertTrue(LoggedInFixture.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("could not sign"), 5000));
        assertNull(cfg.getJctPin());
        assertNull(nextService());
    }

    // a new app version shows the guide first; swiping past its end goes on to the form.
    @Test
    public void guideOnANewVersionLeadsOnToTheLoginForm() throws Exception {
        LoggedInFixture.startServers();
        // An old version of 0 makes the current version count as new, which brings up the guide.
        cfg.setmOldAppVersion(0);
        AKeyLauncherActivity a = LoggedInFixture.launch();
        View guide = (View) a.findViewById(R.id.app_bottom_indicator).getParent();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("1/2", text(a, R.id.app_bottom_indicator));
        // The launch stores the current version code at once, and it does not start the splash
        // while the guide shows.
        assertEquals(AKApplication.getAppVersionCode(), cfg.getmOldAppVersion());
        assertFalse(LoggedInFixture.logged("AKeyLauncherActivity", "start splash"));

        ViewPager pager = a.findViewById(R.id.guidePager);
        // The pager is put on its last page, then a fake drag with no movement is begun and ended.
        // Idling the main looper runs the queued work before the guide and form are checked.
        pager.setCurrentItem(1, false);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(visible(a, R.id.loginLayout));
    }

    // the launcher offers an update found by the automatic check only.
    @Test
    public void onlyTheAutomaticUpdateCheckOpensTheUpdateDialog() throws Exception {
        LoggedInFixture.startServers();
        LoggedInFixture.launch();
        java.util.Map<String, Object> bean = new java.util.HashMap<>();
        bean.put("version_name", "9.9.9");
        bean.put("version_code", 999);
        // A MANUAL_CHECK event opens no dialog, while the same bean sent as AUTO_CHECK does.
        EventBusHelper.sendEvent(new NewAppVersionEvent(NewAppVersionEvent.MANUAL_CHECK, bean));
        assertFalse(dialogTexts().toString().contains("9.9.9"));
        EventBusHelper.sendEvent(new NewAppVersionEvent(NewAppVersionEvent.AUTO_CHECK, bean));
        assertTrue(dialogTexts().toString().contains("9.9.9"));
    }

    // storage and phone permissions are asked for; a refused storage permission is explained.
    @Test
    public void refusedStoragePermissionIsExplained() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // The launch asks for storage and phone-state permissions in that order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, asked);
        // The answer uses RxPermissions' request code and denies storage while granting phone
        // state; the denied storage leads to the explanation dialog.
        a.onRequestPermissionsResult(RxPermissions.REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        LoggedInFixture.await(() -> false, 0);
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("没有存储权限"));
    }

    // Back ends the whole app: the core service is asked to stop and end the process.
    @Test
    public void backLeavesTheWholeApp() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        // onKeyDown returns true for Back, so the key is consumed rather than passed to the
        // default handling.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        Intent stop = null;
        // If several stop broadcasts were sent, the loop keeps the last one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppConstants.stopServiceAction.equals(i.getAction())) {
                stop = i;
            }
        }
        assertNotNull(stop);
        assertTrue(stop.getBooleanExtra("need_kill_process", false));
        // The default here is true, so the assertion passes only if the extra is present and set
        // to false, meaning the password is kept.
        assertFalse(stop.getBooleanExtra("stop_service_need_clear_pwd", true));
    }
}
