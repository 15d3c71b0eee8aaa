/*
 * Drives the post-login main screen against a logged-in fixture session and checks its tab pager,
 * the "+" popup, the security-mode key button, incoming intents, the side menu and its reactions
 * to event-bus events. Each test logs in through logIn and builds screens through open or launch.
 * closeScreens then pauses, stops and destroys every screen and logs out. The main looper is
 * paused, so posted work runs only when idle or idleFor advances it by hand. next pops started
 * intents one at a time, so two reads in a row see two successive starts. Tests that wait on
 * server round trips poll through await for up to ten seconds.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.clickInDialog;
import static ak.im.LoggedInFixture.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.group.event.AppEvent;
import ak.group.event.LicenseChangedEvent;
import ak.group.event.UserInfoUpdateEvent;
import ak.h.c.jct.JCTFragment;
import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.UserManager;
import ak.im.LoggedInFixture;
import ak.im.ui.activity.settings.PasscodeActivity;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.ui.activity.settings.SystemSettingActivity;
import ak.im.ui.fragment.HomePageFragment;
import ak.im.utils.EventBusHelper;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import app.im.module.User;
import app.comm.Base64Util;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zxing.CaptureActivity;
import ak.im.sdk.manager.XmppSessionManager;
import im.smack.LoginResultEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen after login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private User me;
    /**
     * Intent returned by the fixture login. open falls back to it when passed null, and
     * accountIdIsSetOnlyOnce replaces it with another account's login.
     */
    private Intent main;

    /**
     * Runs before each test. It logs in, caches the current user and grants storage read.
     * aRefusedStorageIsExplained revokes that grant to get its refusal dialog.
     */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = LoggedInFixture.login("alice", "alice-pass");
        me = UserManager.getInstance().getUserMe();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the battery hint was seen for this version
        AppConfigManager.getInstance().setmPreVer4SettingDialog(AKApplication.getAppVersionCode());
    }

    /**
     * Every controller built by open, in build order, so closeScreens can tear each one down after
     * the test.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    /**
     * JUnit runs this after each test, whether the test passed or failed.
     */
    @After
    public void closeScreens() {
        // destroyed screens leave the event bus, so later tests' events do not reach them
        for (ActivityController<MainActivity> c : screens) {
            c.pause().stop().destroy();
        }
        LoggedInFixture.logout();
    }

    /**
     * Runs every task already due on the main looper. Work posted with a delay stays queued, which
     * is why launchWithMenu advances the clock instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with the waited-for description if the condition is still false after the fixture has
     * polled it for 10000 ms.
     */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, LoggedInFixture.await(condition, 10000));
    }

    /**
     * setup drives create, start, resume and visible, and a null intent means the login intent.
     * The controller is recorded before idling, so it is torn down even if idling throws.
     */
    private ActivityController<MainActivity> open(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent == null ? main : intent).setup();
        screens.add(c);
        idle();
        return c;
    }

    private MainActivity launch(Intent intent) {
        return open(intent).get();
    }

    private MainActivity launchWithMenu() {
        MainActivity a = launch(null);
        // the side menu is built 500 ms after the first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a;
    }

    /**
     * Collects the class of each fragment in the pager adapter, in page order, so tests compare
     * the page set without holding fragment instances.
     */
    private static List<Class<?>> pages(MainActivity a) {
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment f : a.getTabAdapter().getFragmentList()) {
            classes.add(f.getClass());
        }
        return classes;
    }

    /**
     * Index shown by the view pager. Index 0 is the portal page, as
     * opensOnThePortalWithoutTheLicensedTabs checks.
     */
    private static int current(MainActivity a) {
        return ((ViewPager) a.findViewById(R.id.fragment_container)).getCurrentItem();
    }

    private static String title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.tv_main_title)).getText().toString();
    }

    /**
     * Pops the oldest started intent from the shadow's queue, or returns null when none is left.
     * Each call consumes one intent.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Class name of the next started activity, or null when nothing was started. Like next, it
     * consumes the intent.
     */
    private static String started(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getClassName();
    }


    @Test
    public void opensOnThePortalWithoutTheLicensedTabs() {
        // With no licensed tabs the adapter holds exactly these four pages, and the app and news
        // tab buttons stay gone.
        MainActivity a = launch(null);
        assertEquals(Arrays.asList(HomePageFragment.class, SessionFragment.class, ContactFragment.class, JCTFragment.class), pages(a));
        assertEquals(0, current(a));
        assertTrue(a.findViewById(R.id.tvHomePage).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.tab_app_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tab_news_layout).getVisibility());
    }

    @Test
    public void startFragmentOpensTheAskedTab() {
        // A plain activity serves as the caller, so the intent that startFragment builds can be
        // taken back from its shadow and used to launch the main screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 2 is the contacts page, which the title check below confirms.
        MainActivity.startFragment(from, 2);
        MainActivity a = launch(next(from));
        assertEquals(2, current(a));
        assertEquals(a.getString(R.string.navi_contacts), title(a));
    }

    @Test
    public void withoutLoginTheIntentGoesBackToTheLauncher() {
        // With the had-login flag cleared, the screen forwards to the launcher and does not build
        // tabs; the null tab adapter at the end shows the pager was never set up.
        AKApplication.setAppHadLogin(false);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/a"));
        view.setClass(app, MainActivity.class);
        MainActivity a = launch(view);
        Intent launcher = next(a);
        assertEquals(AKeyLauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher intent carries the original view intent as a parcelable extra, and its data
        // URI must survive unchanged.
        Intent purpose = launcher.getParcelableExtra("enter_main_activity_purpose_key");
        assertEquals(view.getData(), purpose.getData());
        assertNull(a.getTabAdapter());
    }


    @Test
    public void bottomTabsSwitchPageAndHeader() {
        // Clicks walk contacts (2), me (3), messages (1) and back to the portal (0). The title bar
        // is gone on the me page and back on messages, and the back icon is gone on messages but
        // shown on the portal.
        MainActivity a = launch(null);
        a.findViewById(R.id.tab_contacts_layout).performClick();
        assertEquals(2, current(a));
        assertEquals(a.getString(R.string.navi_contacts), title(a));
        assertTrue(a.findViewById(R.id.tab_contacts).isSelected());
        a.findViewById(R.id.tab_me_layout).performClick();
        assertEquals(3, current(a));
        assertEquals(View.GONE, a.findViewById(R.id.rl_title_bar).getVisibility());
        a.findViewById(R.id.tab_message_layout).performClick();
        assertEquals(1, current(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_title_bar).getVisibility());
        assertEquals(a.getString(R.string.session_title), title(a));
        assertEquals(View.GONE, a.findViewById(R.id.iv_navi_back).getVisibility());
        a.findViewById(R.id.rlHomePage).performClick();
        assertEquals(0, current(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_navi_back).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_share_btn).getVisibility());
    }

    @Test
    public void searchOpensTheGlobalSearchButNotOnThePortal() {
        MainActivity a = launch(null);
        // On the portal the title icon does not react. After switching to messages, a click on it
        // starts the search page with the global search type.
        assertFalse(a.findViewById(R.id.ivTitleName).isClickable());
        a.findViewById(R.id.tab_message_layout).performClick();
        a.findViewById(R.id.ivTitleName).performClick();
        Intent search = next(a);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("global_search", search.getStringExtra("search_type"));
    }

    // the "+" menu

    private View moreItem(MainActivity a, int id) {
        // Each call opens the popup again and takes the item from the most recently shown popup
        // window, so a test can reopen the menu after an item click.
        a.findViewById(R.id.more_btn).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void plusMenuCreatesAGroupChat() {
        MainActivity a = launch(null);
        moreItem(a, R.id.group_chat).performClick();
        Intent pick = next(a);
        assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("create_group", pick.getStringExtra("purpose"));
        assertTrue(pick.getBooleanExtra("select_a_group_from_more", false));
    }

    @Test
    public void plusMenuScanNeedsTheCamera() {
        MainActivity a = launch(null);
        moreItem(a, R.id.scan).performClick();
        // The denial is fed back by hand with the RxPermissions request code, because the shadow
        // records the permission request but never answers it.
        a.onRequestPermissionsResult(RxPermissions.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The shadow logs the permission request as a started intent with the system request
        // action. After that no capture page follows, and the first dialog names the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());
        assertNull(next(a));
        assertTrue(dialogTexts().toString(), dialogTexts().get(0).contains("相机"));
        // Once the camera is granted, a second scan click goes straight to the capture page
        // without another request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        moreItem(a, R.id.scan).performClick();
        assertEquals(CaptureActivity.class.getName(), started(a));
    }

    @Test
    public void plusMenuAddsAFriend() {
        MainActivity a = launch(null);
        moreItem(a, R.id.add_friend).performClick();
        assertEquals(AddUserActivity.class.getName(), started(a));
    }

    @Test
    public void plusMenuHidesTheVideoMeetingWithoutAnMcuServer() {
        MainActivity a = launch(null);
        // The fixture configuration has no MCU server, so the meeting item is hidden.
        assertEquals(View.GONE, moreItem(a, R.id.video_call).getVisibility());
    }

    @Test
    public void plusMenuOpensTheTeamPage() {
        MainActivity a = launch(null);
        moreItem(a, R.id.akey_team).performClick();
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The purpose extra is compared verbatim against this exact string.
        assertEquals("0a9605c6e4f5d5b4", web.getStringExtra("purpose"));
    }

    @Test
    public void purchaseLinkOpensOnceForQuickTaps() {
        MainActivity a = launch(null);
        View buy = moreItem(a, R.id.ll_buy_enterprise);
        // Two clicks in a row start only one web page. The second next returns null, so the second
        // quick click started nothing.
        buy.performClick();
        buy.performClick();
        Intent web = next(a);
        assertEquals("http://vendor.example/guide/Enterprise-purchase.html", web.getStringExtra(WebViewActivity.EXTRA_URL));
        assertNull(next(a));
    }


    @Test
    public void keyButtonSwitchesSecurityModeOnAndOff() {
        // The key load is marked finished before launch. The key button is then expected to be
        // visible once the screen is set up.
        AKeyManager.getInstance().syncEndLoadAkey();
        MainActivity a = launch(null);
        View key = a.findViewById(R.id.aukey_online_img);
        assertEquals(View.VISIBLE, key.getVisibility());
        // alice's secure mode does not close by itself: the main screen opens it with the button
        await("security mode on", AKeyManager::isSecurity);
        key.performClick();
        await("security mode off", () -> !AKeyManager.isSecurity());
        // A long click on the title turns security mode back on at once, so the assert follows
        // with no wait.
        a.findViewById(R.id.tv_main_title).performLongClick();
        assertTrue(AKeyManager.isSecurity());
    }

    @Test
    public void aPasscodeThatCannotBeCheckedIsANetworkFailure() {
        // The session is dropped before launch, so a passcode entered in the lock page cannot be
        // checked. The net-error toast appears and security mode stays off.
        XmppSessionManager.getInstance().disconnect();
        me.setPasscodeSwitch(true);
        MainActivity a = launch(null);
        // The passcode switch makes the screen open the lock page for a result at start. Its
        // intent is kept so results can be delivered back against it.
        Intent lock = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("passcode", "2468"));
        await("failure", () -> a.getString(R.string.security_switch_fail_for_net_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AKeyManager.isSecurity());
    }

    @Test
    public void passcodeUserIsLockedAndUnlocksWithTheServer() {
        me.setPasscodeSwitch(true);
        MainActivity a = launch(null);
        Intent lock = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        // 1111 is refused with the setup-failure toast. Sending 2468 on the same lock intent
        // afterwards turns security mode on, so the second result is accepted.
        shadowOf(a).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("passcode", "1111"));
        await("refusal", () -> a.getString(R.string.setup_passcode_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AKeyManager.isSecurity());
        shadowOf(a).receiveResult(lock, Activity.RESULT_OK, new Intent().putExtra("passcode", "2468"));
        await("security mode on", AKeyManager::isSecurity);
    }

    @Test
    public void backGoesToTheBackgroundAndEndsSecurityMode() {
        // With auto-close on, back is consumed: onKeyDown returns true and the activity does not
        // finish. Security mode then stops and the stop toast is shown.
        AppConfigManager.getInstance().setSecurityAutoClose(true);
        MainActivity a = launch(null);
        AKeyManager.getInstance().setSecMode(a, AKeyManager.SEC_MODE_ON);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        await("security mode stopped", () -> !AKeyManager.isSecurity());
        await("the stop shown", () -> a.getString(R.string.sec_mode_stop).equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void aShareWaitsForSecurityModeThenPicksAChat() {
        AKeyManager.getInstance().syncEndLoadAkey();
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello").setType("text/plain");
        share.setClass(app, MainActivity.class);
        // the login left secure mode on (auto-close is off): the user switched it off
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
        // Launching with the send intent while security mode is off only shows the toast and
        // starts nothing. The share is held until the key button turns the mode on, and then the
        // chat picker opens with the shared text.
        MainActivity a = launch(share);
        assertEquals(a.getString(R.string.before_share_you_should_open_sec_mode), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        a.findViewById(R.id.aukey_online_img).performClick();
        Intent pick = next(a);
        assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("share_from_outside", pick.getStringExtra("purpose"));
        assertEquals("hello", pick.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLinkOpensInTheWebPage() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/a"));
        view.setClass(app, MainActivity.class);
        // A view intent, when logged in, opens the web page with the intent's URI as the URL
        // extra.
        MainActivity a = launch(view);
        assertEquals("https://portal.example/a", next(a).getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void anAppShareGoesOnOnlyForAnAppTheServerKnows() {
        // The app check is asynchronous, so await peeks without consuming the intent. A known id
        // reaches the share picker. An unknown id clears actionIntent and starts nothing.
        Intent known = new Intent("com.view.asim.jct.ak_share_action").putExtra("ak_share_app_id", "app-1");
        known.setClass(app, MainActivity.class);
        MainActivity a = launch(known);
        await("share picker", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("share_from_outside", next(a).getStringExtra("purpose"));
        Intent unknown = new Intent("com.view.asim.jct.ak_share_action").putExtra("ak_share_app_id", "app-9");
        unknown.setClass(app, MainActivity.class);
        MainActivity b = launch(unknown);
        await("refusal", () -> b.actionIntent == null);
        assertNull(next(b));
    }

    // side menu

    @Test
    public void sideMenuShowsMyProfileAndOpensSettings() {
        // The nick, account id and enterprise name shown are those of the fixture account. A click
        // on the enterprise name opens its QR page with the server type, and the settings row
        // opens settings.
        MainActivity a = launchWithMenu();
        assertEquals("Alice", ((TextView) a.findViewById(R.id.tv_my_nick)).getText().toString());
        assertEquals("alice01", ((TextView) a.findViewById(R.id.tv_asimid)).getText().toString());
        TextView enterprise = a.findViewById(R.id.my_enterprise_name_txt);
        assertEquals("Test Enterprise", enterprise.getText().toString());
        enterprise.performClick();
        Intent qr = next(a);
        assertEquals(UserQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("server", qr.getStringExtra("qr_code_type"));
        a.findViewById(R.id.start_settings_layout).performClick();
        assertEquals(SettingsActivity.class.getName(), started(a));
    }

    @Test
    public void accountIdIsSetOnlyOnce() throws Exception {
        // Logs in again as an account that has no id yet, replacing the login from logIn, so main
        // and me now refer to this account.
        main = LoggedInFixture.login("customerservice", "cs-pass");
        me = UserManager.getInstance().getUserMe();
        MainActivity a = launchWithMenu();
        a.findViewById(R.id.tv_asimid).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ModifyAsimIdActivity.class.getName(), edit.getComponent().getClassName());
        // The row text is checked against the cached user right after the result, so the id is set
        // there before the result is delivered.
        me.setAkeyId("cs01");
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("share_asim_id", false));
        assertEquals("cs01", ((TextView) a.findViewById(R.id.tv_asimid)).getText().toString());
        a.findViewById(R.id.tv_asimid).performClick();
        // Once an id is set, clicking the row starts nothing more.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void sideMenuOpensTheBroadcastMessage() {
        MainActivity a = launchWithMenu();
        a.findViewById(R.id.tv_broadcast_message).performClick();
        // The broadcast row starts the broadcast message page.
        assertEquals(BroadcastMessageActivity.class.getName(), started(a));
    }

    @Test
    public void desktopSessionsAreListedAndLoggedOut() throws Exception {
        MainActivity a = launchWithMenu();
        ListView devices = a.findViewById(R.id.lv_online_device);
        // a desktop logs in while the menu is shown: the list follows
        XMPPTCPConnection desktop = LoggedInFixture.peer("alice", "alice-pass", "PC");
        await("desktop session", () -> devices.getAdapter().getCount() == 1);
        // The long-click listener is called directly for row 0 with a null view. Confirming the
        // dialog ends that desktop session, which empties the list and leaves the peer connection
        // unauthenticated.
        devices.getOnItemLongClickListener().onItemLongClick(devices, null, 0, 0);
        clickInDialog(a.getString(R.string.confirm));
        await("session ended", () -> devices.getAdapter().getCount() == 0);
        await("desktop logged out", () -> !desktop.isAuthenticated());
    }


    @Test
    public void myEditedProfileIsSavedOnTheServer() {
        MainActivity a = launchWithMenu();
        // The clone keeps the profile as it was before the edit. Together with type 3 it forms the
        // update event that makes the screen save the edited region.
        User before = me.clone();
        long version = me.getVersionCode();
        me.setRegion("Tianjin");
        EventBusHelper.sendEvent(new UserInfoUpdateEvent(before, 3));
        // Success shows as a raised version code. The second element of the sync info for
        // my_public_info must equal it, and the locally stored user must hold the new region.
        await("saved", () -> me.getVersionCode() > version);
        assertEquals(Long.valueOf(me.getVersionCode()), SyncManager.getSingleton().getSyncInfoVersionCode(new ArrayList<>(Arrays.asList("my_public_info"))).get(1));
        assertEquals("Tianjin", UserManager.getInstance().getLocalUserMe("alice").getRegion());
    }

    @Test
    public void aProfileEditWithoutConnectionRestoresMyInfo() {
        // With the session down, the same kind of update for a nick change fails with a toast, and
        // the cached user reads Alice again afterwards.
        XmppSessionManager.getInstance().disconnect();
        MainActivity a = launchWithMenu();
        User before = me.clone();
        me.setNickName("Alicia");
        EventBusHelper.sendEvent(new UserInfoUpdateEvent(before, 4));
        await("failure", () -> a.getString(R.string.update_user_me_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alice", UserManager.getInstance().getUserMe().getNickName());
    }

    @Test
    public void aLostLoginIsToldAndEndsInLogout() {
        ActivityController<MainActivity> c = open(null);
        MainActivity a = c.get();
        // A login conflict arriving while the screen is paused shows no dialog. The hint appears
        // only on resume, and confirming it clears the had-login flag and starts the launcher.
        c.pause();
        EventBusHelper.sendEvent(new LoginResultEvent(LoginResultEvent.CONFLICT, null));
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().isEmpty());
        c.resume();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(a.getString(R.string.login_conflict_hint)));
        clickInDialog(a.getString(R.string.ensure));
        assertFalse(AKApplication.isAppHadLogin());
        assertEquals(AKeyLauncherActivity.class.getName(), started(a));
    }

    @Test
    public void onlyAnAutomaticUpdateCheckShowsTheUpdateDialog() {
        MainActivity a = launch(null);
        JSONObject update = new JSONObject().fluentPut("version_name", "9.9").fluentPut("description", "faster");
        // An update found with the ignored type shows nothing. The same payload with the
        // automatic-check type shows a dialog headed with the version name.
        EventBusHelper.sendEvent(new AppEvent(AppEvent.IGNORED_TYPE, update));
        idle();
        assertTrue(dialogTexts().isEmpty());
        EventBusHelper.sendEvent(new AppEvent(AppEvent.AUTO_CHECK_TYPE, update));
        idle();
        assertTrue(dialogTexts().contains("发现新版本 9.9"));
    }


    @Test
    public void aLicenceChangeKeepsRefusedTabsAway() {
        MainActivity a = launch(null);
        // After switching to contacts, a licence change still leaves four pages, keeps contacts as
        // the current page and keeps the app and news tabs gone.
        a.findViewById(R.id.tab_contacts_layout).performClick();
        EventBusHelper.sendEvent(new LicenseChangedEvent());
        idle();
        assertEquals(4, pages(a).size());
        assertEquals(2, current(a));
        assertEquals(View.GONE, a.findViewById(R.id.tab_app_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tab_news_layout).getVisibility());
    }

    @Test
    public void unreadBadgeHidesAtZeroAndCapsAt99() {
        MainActivity a = launch(null);
        TextView badge = a.findViewById(R.id.message_paopao_txt);
        // 7 is shown as is, 150 is capped to 99+, and 0 hides the badge.
        a.setMessagePaoPao(7);
        assertEquals("7", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        a.setMessagePaoPao(150);
        assertEquals("99+", badge.getText().toString());
        a.setMessagePaoPao(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void batteryHintIsOfferedOncePerVersion() {
        // Clearing the stored version makes the battery dialog appear at launch. Confirming it
        // opens the system settings page, and a second launch shows no such dialog.
        AppConfigManager.getInstance().setmPreVer4SettingDialog(0);
        MainActivity a = launch(null);
        assertTrue(dialogTexts().contains(a.getString(R.string.setting_dialog)));
        clickInDialog(a.getString(R.string.ensure));
        assertEquals(SystemSettingActivity.class.getName(), started(a));
        launch(null);
        assertFalse(dialogTexts().contains(a.getString(R.string.setting_dialog)));
    }

    @Test
    public void aRefusedStorageIsExplained() {
        // Storage read is revoked before launch. A denied result, fed in with the RxPermissions
        // code, makes the first dialog mention storage.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = launch(null);
        a.onRequestPermissionsResult(RxPermissions.REQUEST_CODE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().get(0).contains("存储"));
    }

    @Test
    public void aGroupChangeFromTheServerReachesTheContactPage() throws Exception {
        MainActivity a = launch(null);
        a.findViewById(R.id.tab_contacts_layout).performClick();
        ListView contacts = a.getContactFragment().requireView().findViewById(R.id.lv_contact);
        // bob renames team_1 in its room; the change is routed to the page, which loads the contacts
        long version = LoggedInFixture.joinedGroup("team_1").getmVersionCode();
        Akeychat.MucRoomUpdatePresenceMessage update = Akeychat.MucRoomUpdatePresenceMessage.newBuilder()
                .setVersioncode(version + 1).setListversioncode(1)
                .setUpdateFields(Akeychat.MucRoomSetPropertiesRequest.newBuilder().setSubject("Team Renamed")).build();
        LoggedInFixture.enterRoom(LoggedInFixture.peer("bob"), "team_1").sendMessage(LoggedInFixture.message(LoggedInFixture.TEAM,
                Message.Type.groupchat, "muc_room_update", Base64Util.encodeBytes(update.toByteArray())));
        // Waits for at least two contact rows. The header must then show the row count formatted
        // into the contacts string.
        await("friends", () -> contacts.getAdapter().getCount() >= 2);
        TextView head = a.getContactFragment().requireView().findViewById(R.id.tv_contact_head);
        assertEquals(a.getString(R.string.x_contacts, contacts.getAdapter().getCount()), head.getText().toString());
    }
}
