/*
 * Drives FlutterRouter and FlutterFragmentPageActivity from a plain host activity, and plays the
 * Dart side by calling the method-call handlers stored in the page's BoostFlutterView. After each
 * such call it idles the main looper, so work the handler posted has run before the answers are
 * read. Pages are opened through the router or directly through page(), which records every
 * controller so tearDown can destroy them before logging the fixture out. The tests cover routed
 * params, log levels and chunking, native file and URL opening, logout from Flutter and JCT
 * re-login. They also cover the passcode-guarded certificate update, which answers Dart only once
 * NativeUtilsChannel.subscribeObserver is called.
 */
package ak.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.common.AppConstants;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.settings.PasscodeActivity;
import ak.jct.api.JctUtil;
import ak.im.LoggedInFixture;
import app.im.module.FlutterExtraParams;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.flutterboost.BoostFlutterView;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Flutter pages and the channels their Dart side calls (the Flutter engine is a stand-in:
 * the test plays the Dart side on the channels the page registered).
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {
    /**
     * Route with the exact letter case FlutterRouter accepts; otherPrefixIsRefused shows that a
     * lowercase variant is refused.
     */
    private static final String ROUTE = "aKeyChat://flutter/SignUpEntrancePage";
    /**
     * Context that starts the routed pages, so its shadow records each started intent for the
     * checks.
     */
    private Activity host;
    /**
     * Every page controller built in a test, kept so tearDown can pause, stop and destroy it; a
     * test that destroys one itself removes it from here first.
     */
    private final List<ActivityController<FlutterFragmentPageActivity>> pages = new ArrayList<>();

    @Before
    public void setUp() {
        // a fresh process: no screens of earlier tests
        AKApplication.getActivityList().clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroys each page built through page(), so none keeps running into the next test.
        for (ActivityController<FlutterFragmentPageActivity> c : pages) {
            c.pause().stop().destroy();
        }
        // Runs after every test, including those that never call LoggedInFixture.login.
        LoggedInFixture.logout();
    }

    /**
     * Builds the page from the intent, runs it up to resumed with setup(), and registers the
     * controller for tearDown.
     */
    private ActivityController<FlutterFragmentPageActivity> page(Intent intent) {
        ActivityController<FlutterFragmentPageActivity> c = Robolectric.buildActivity(FlutterFragmentPageActivity.class, intent).setup();
        pages.add(c);
        return c;
    }

    /**
     * Routes ROUTE without a bundle, requires the router to accept it, and builds the page from
     * the intent the host recorded; getNextStartedActivity consumes that intent, so later checks
     * see only newer starts.
     */
    private FlutterFragmentPageActivity openPage() {
        assertTrue(FlutterRouter.INSTANCE.openPageByUrl(host, ROUTE, (Bundle) null));
        return page(shadowOf(host).getNextStartedActivity()).get();
    }

    /** Calls method on the channel the page registered, as its Dart side would; the app's answers. */
    private static List<Object> dart(BoostFlutterView view, String channel, String method, Map<String, ?> args) throws Exception {
        // The map is keyed by channel name; a channel the page never registered gives null here,
        // and the call then fails with a NullPointerException.
        Field handlers = BoostFlutterView.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        List<Object> answers = new ArrayList<>();
        ((Map<String, MethodChannel.MethodCallHandler>) handlers.get(view)).get(channel).onMethodCall(new MethodCall(method, args), answers::add);
        // Runs what the handler posted to the main looper, so answers and started intents exist
        // before the caller checks them; answers sent later still land in the returned list, which
        // updateJctCaAsksPasscodeAndAnswersLater relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    /**
     * Calls through the page's current view; dartOpensFilesAndUrlsNatively uses the view overload
     * to keep calling after its page is destroyed.
     */
    private static List<Object> dart(FlutterFragmentPageActivity page, String channel, String method, Map<String, ?> args) throws Exception {
        return dart(page.getBoostFlutterView(), channel, method, args);
    }

    @Test
    public void routeOpensFlutterPageWithItsParams() {
        FlutterExtraParams extra = new FlutterExtraParams();
        extra.setDemandId("d-1");
        Bundle bundle = new Bundle();
        bundle.putString("generalKey", "general");
        bundle.putString("baseUrlKey", "http://127.0.0.1/");
        bundle.putParcelable("extraParamsKey", extra);
        assertTrue(FlutterRouter.INSTANCE.openPageByUrl(host, ROUTE, bundle));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The router starts a page activity rather than showing Flutter inside the host.
        assertEquals(FlutterFragmentPageActivity.class.getName(), intent.getComponent().getClassName());

        FlutterFragmentPageActivity page = page(intent).get();
        // The route string itself becomes the container name.
        assertEquals(ROUTE, page.getContainerName());
        Map<?, ?> params = page.getContainerParams();
        assertEquals("general", params.get("generalKey"));
        assertEquals("http://127.0.0.1/", params.get("baseUrlKey"));
        // The Parcelable extra reaches Dart as a JSON string, so its demandId is read back by
        // parsing that string.
        assertEquals("d-1", JSON.parseObject((String) params.get("extraParamsKey")).getString("demandId"));
        // The bundle carried no user info and none is added on this path, unlike the JCT login
        // path in pageOpensAfterJctLogin.
        assertFalse(params.containsKey("userInfoKey"));
    }

    // other routes (the prefix is case-sensitive) open nothing
    @Test
    public void otherPrefixIsRefused() {
        assertFalse(FlutterRouter.INSTANCE.openPageByUrl(host, "https://example.com/page", (Bundle) null));
        // Differs from ROUTE only in letter case and is still refused.
        assertFalse(FlutterRouter.INSTANCE.openPageByUrl(host, "akeychat://flutter/SignUpEntrancePage", 7));
        // Neither refused call started any activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // the page opens with the JCT session of the logged-in user
    @Test
    public void pageOpensAfterJctLogin() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        // The page starts only after a JCT login finishes off the main thread, so the test polls
        // for up to 10 seconds for the started intent.
        JctUtil.openFlutterPageWithLogin(host, "aKeyChat://flutter/DemandPage", null, "general");
        assertTrue(LoggedInFixture.await(() -> shadowOf(host).peekNextStartedActivity() != null, 10000));
        Bundle bundle = shadowOf(host).getNextStartedActivity().getBundleExtra(FlutterFragmentPageActivity.Companion.getFLUTTER_BUNDLE_EXTRA());
        // The base URL comes from the server config, and the user info carries a non-empty token
        // from that login.
        assertEquals(AppConfigManager.getInstance().getServer().getmJCTBaseUrl(), bundle.getString("baseUrlKey"));
        assertEquals("general", bundle.getString("generalKey"));
        assertFalse(JSON.parseObject(bundle.getString("userInfoKey")).getString("token").isEmpty());
    }

    // the log channel is registered with the page; the method names the level and
    // long messages come in 4096-character chunks
    @Test
    public void logChannelWritesAtTheLevelInChunks() throws Exception {
        FlutterFragmentPageActivity page = openPage();
        // Clears earlier log lines, so the count below covers only these three calls.
        ShadowLog.clear();
        dart(page, "AKeyChatFlutterLog", "w", Map.of("tag", "Dart", "msg", "careful"));
        // A method name that is not a level falls back to debug, as the second log item shows.
        dart(page, "AKeyChatFlutterLog", "trace", Map.of("tag", "Dart", "msg", "other level"));
        // 10000 characters split as 4096 + 4096 + 1808, giving three error lines; with the warn
        // and debug lines that makes five.
        dart(page, "AKeyChatFlutterLog", "e", Map.of("tag", "Dart", "msg", "x".repeat(10000)));
        // Lines are written under the tag from the call, prefixed with AKey-.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AKey-Dart");
        assertEquals(5, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("careful", logs.get(0).msg);
        assertEquals(Log.DEBUG, logs.get(1).type);
        int[] chunks = {4096, 4096, 1808};
        for (int i = 0; i < 3; i++) {
            assertEquals(Log.ERROR, logs.get(2 + i).type);
            assertEquals(chunks[i], logs.get(2 + i).msg.length());
        }
    }

    @Test
    public void dartOpensFilesAndUrlsNatively() throws Exception {
        // Opened straight from an intent, without the router or a route; the NativeUtils channel
        // is still registered.
        ActivityController<FlutterFragmentPageActivity> controller = page(new Intent(host, FlutterFragmentPageActivity.class));
        FlutterFragmentPageActivity page = controller.get();
        // The file holds a single byte, so the application/pdf type checked below can only come
        // from its name.
        File file = new File(page.getFilesDir(), "report.pdf");
        Files.write(file.toPath(), new byte[]{1});
        dart(page, "NativeUtils", "openFile", Map.of("filePath", file.getPath()));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // URLs open in the app's WebViewActivity, with the URL passed as EXTRA_URL.
        dart(page, "NativeUtils", "openUrlWithNativeWebView", Map.of("url", "http://127.0.0.1/notice"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", web.getStringExtra(WebViewActivity.EXTRA_URL));

        // without a screen on top the file is not opened
        BoostFlutterView view2 = page.getBoostFlutterView();
        // Removed from pages before being destroyed here, so tearDown does not destroy it a second
        // time.
        pages.remove(controller);
        controller.pause().stop().destroy();
        // With the page destroyed and the host finishing, no screen is left on top to start the
        // file viewer from.
        host.finish();
        ShadowLog.clear();
        // Uses the view kept from the destroyed page; the handler writes one NativeUtils log line
        // instead of opening the file.
        dart(view2, "NativeUtils", "openFile", Map.of("filePath", file.getPath()));
        assertEquals(1, ShadowLog.getLogsForTag("NativeUtils").size());
    }

    @Test
    public void logoutFromFlutterEndsTheLoginAndShowsLauncher() throws Exception {
        // A saved password and login flag, so the test can see logoutFromFlutter clear both.
        AppConfigManager.getInstance().setPassword("secret");
        AKApplication.setAppHadLogin(true);
        FlutterFragmentPageActivity page = openPage();
        dart(page, "NativeUtils", "logoutFromFlutter", null);

        // The host below is hidden and finished along with the page, so no old screen stays
        // visible during the restart.
        assertEquals("the screen below is hidden", View.INVISIBLE, host.getWindow().getDecorView().getVisibility());
        assertTrue(host.isFinishing());
        assertTrue(page.isFinishing());
        assertFalse(AKApplication.isAppHadLogin());
        assertEquals("", AppConfigManager.getInstance().getPassword());
        // The launcher is started with FLAG_ACTIVITY_CLEAR_TASK, so it becomes the only screen of
        // the task.
        Intent launcher = shadowOf(page).getNextStartedActivity();
        assertEquals(AKeyLauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Application app = RuntimeEnvironment.getApplication();
        // The stop-service broadcast also asks for the password to be cleared; findFirst().get()
        // fails the test if no such broadcast was sent.
        Intent stop = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AppConstants.stopServiceAction.equals(i.getAction())).findFirst().get();
        assertTrue(stop.getBooleanExtra("stop_service_need_clear_pwd", false));
    }

    @Test
    public void updateUserInfoLogsInToJctAgain() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        FlutterFragmentPageActivity page = openPage();
        // Starts a JCT login off the main thread; the saved JCT user must appear within 10
        // seconds.
        dart(page, "NativeUtils", "updateUserInfo", null);
        assertTrue(LoggedInFixture.await(() -> !AppConfigManager.getInstance().getJctUser().isEmpty(), 10000));
        String first = JSON.parseObject(AppConfigManager.getInstance().getJctUser()).getString("token");

        // A second call must store a different token, which shows each call logs in again rather
        // than keeping the first session.
        dart(page, "NativeUtils", "updateUserInfo", null);
        assertTrue(LoggedInFixture.await(() -> {
            String user = AppConfigManager.getInstance().getJctUser();
            return !user.isEmpty() && !first.equals(JSON.parseObject(user).getString("token"));
        }, 10000));
    }

    // the passcode screen asks for the PIN; the certificate request needs the device's
    // certificate store (refused here), which ends the wait dialog; the Dart call is answered
    // when the certificate info is handed on
    @Test
    public void updateJctCaAsksPasscodeAndAnswersLater() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        FlutterFragmentPageActivity page = openPage();
        // The reply list is kept: the handler does not answer during this call, and the later
        // answer is added to this same list.
        List<Object> reply = dart(page, "NativeUtils", "updateJctCA", null);
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The passcode screen must be started for a result with exactly this verify type and
        // request code.
        assertEquals(256, asked.intent.getIntExtra("verify_type_key", 0));
        assertEquals(46, asked.requestCode);

        // Returning a PIN starts the certificate request, which shows the wait dialog read on the
        // next line.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("passcode", "123456"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(wait);
        // The certificate store refuses the request, so the dialog closes, yet Dart still gets no
        // answer.
        assertTrue(LoggedInFixture.await(() -> !wait.isShowing(), 10000));
        assertTrue("the Dart call still waits", reply.isEmpty());

        // Handing on the certificate info is what answers the stored Dart call, with that same
        // string.
        NativeUtilsChannel.subscribeObserver("{\"status\":0}");
        assertEquals(List.of("{\"status\":0}"), reply);
    }
}
