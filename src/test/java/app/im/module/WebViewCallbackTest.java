/*
 * Exercises the portal's JavaScript bridge, WebViewCallback, the way the page calls it:
 * invokeAndroidMethodSync with an action name and a JSON argument, and getJctUser. open logs an
 * account in, builds MainActivity, idles and takes the bridge from the frame's first WebView;
 * close runs the activity down and logs out. Results are read from the return value, started
 * intents and toasts, and await and awaitStarted poll because some actions finish only after
 * background work such as the JCT login.
 */
package app.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.flutter.FlutterFragmentPageActivity;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.LoggedInFixture;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.MainActivity;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The portal page's JavaScript bridge ("androidWebViewClient"). */
@RunWith(RobolectricTestRunner.class)
public class WebViewCallbackTest {
    /**
     * A format string whose %s is the account to consult; the JSON uses single quotes, and one
     * test sends a card without the description, icon, category and thumb fields.
     */
    private static final String WEB_CARD = "{'account':'%s','share_web_title':'Radar','share_web_url':'http://portal/p/1',"
            + "'share_web_desc':'A radar','share_web_icon':'http://portal/i.png','share_web_category':'Products',"
            + "'share_web_thumb':'http://portal/t.png'}";
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private WebViewCallback bridge;

    @Before
    public void openPortal() throws Exception {
        open("alice");
    }

    /**
     * The password follows the account name, e.g. "dave" logs in with "dave-pass".
     */
    private void open(String account) throws Exception {
        Intent intent = LoggedInFixture.login(account, account + "-pass");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        main = screen.get();
        android.widget.FrameLayout frame = main.getJCTHomePageFragment().getMWebViewFrame();
        // The bridge is registered on the first WebView in the frame under the name
        // androidWebViewClient.
        bridge = (WebViewCallback) shadowOf((android.webkit.WebView) frame.getChildAt(0)).getJavascriptInterface("androidWebViewClient");
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
        LoggedInFixture.logout();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, LoggedInFixture.await(condition, 10000));
    }

    private Intent awaitStarted() {
        // Waits with peek so the intent is not consumed, then takes it.
        await("a page", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void thePageReadsTheJctUserOnceLoggedIn() {
        // Empty before the JCT login; clicking the me tab triggers that login, after which the
        // user text contains alice.jct.
        assertEquals("", bridge.getJctUser());
        main.findViewById(R.id.tab_me_layout).performClick();
        await("jct login", () -> bridge.getJctUser().contains("alice.jct"));
    }

    @Test
    public void aFormActionOpensItsFlutterPageAfterTheJctLogin() {
        // The page opens only after the JCT login completes, so the intent is awaited rather than
        // read at once.
        bridge.invokeAndroidMethodSync("complain", "{\"demandId\":\"d-7\",\"demandTitle\":\"Late\"}");
        Intent page = awaitStarted();
        assertEquals(FlutterFragmentPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("aKeyChat://flutter/NewComplainSubmit", page.getStringExtra(FlutterFragmentPageActivity.Companion.getFLUTTER_FRAGMENT_EXTRA()));
        Bundle bundle = page.getBundleExtra(FlutterFragmentPageActivity.Companion.getFLUTTER_BUNDLE_EXTRA());
        // The bundle carries the user info, which holds a token, and the demand as
        // FlutterExtraParams with the id passed in, d-7.
        assertTrue(bundle.getString("userInfoKey").contains("token"));
        assertEquals("d-7", ((FlutterExtraParams) bundle.getParcelable("extraParamsKey")).getDemandId());
    }

    @Test
    public void aFormActionOpensNothingWhenTheJctLoginFails() {
        // A wrong stored password makes the JCT login behind notice_enroll fail.
        AppConfigManager.getInstance().setPlainPassword("wrong");
        bridge.invokeAndroidMethodSync("notice_enroll", "{\"demandId\":\"n-1\",\"demandTitle\":\"Fair\"}");
        // a login behind the app's one is refused too; by then the app's answer is in
        assertThrows(RuntimeException.class, () -> AppConfigManager.getInstance().getLoginInfo(null).blockingFirst());
        // Runs pending main-thread work before checking that no activity was started.
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signingIsRefusedWithoutTheSigningCertificate() {
        // Without the signing certificate the sign action returns null.
        assertNull(bridge.invokeAndroidMethodSync("myb-sign", "data to sign"));
    }

    @Test
    public void collectingTogglesOnTheServer() {
        String item = "{\"contentId\":\"c-1\",\"contentTitle\":\"Radar\",\"contentType\":\"mlgxxq\"}";
        // The same item sent twice toggles it: the first call ends with the toast awaited as
        // collected, the second with the one awaited as uncollected.
        bridge.invokeAndroidMethodSync("collect", item);
        await("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        bridge.invokeAndroidMethodSync("collect", item);
        await("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // An item missing contentTitle and contentType makes the call throw.
        assertThrows(RuntimeException.class, () -> bridge.invokeAndroidMethodSync("collect", "{\"contentId\":\"c-1\"}"));
    }

    @Test
    public void consultIsRefusedToUnauthenticatedMembers() throws Exception {
        // Replaces the alice screen from @Before with one logged in as dave; close later destroys
        // this replacement.
        screen.pause().stop().destroy();
        open("dave");
        // For dave the action returns "not-auth" and posts the not-authenticated hint as a toast.
        assertEquals("not-auth", bridge.invokeAndroidMethodSync("consult", String.format(WEB_CARD, "bob02")));
        idle();
        assertEquals(main.getString(R.string.not_auth_hint_for_consult), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consultOpensAChatWithAFriendCarryingTheWebCard() {
        // Without an account the call returns null and toasts a request for it.
        assertNull(bridge.invokeAndroidMethodSync("consult", "{}"));
        idle();
        assertEquals("please put 'account' into your json", ShadowToast.getTextOfLatestToast());
        bridge.invokeAndroidMethodSync("consult", String.format(WEB_CARD, "bob02"));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Account bob02 resolves to a chat with a JID starting "bob@", and the card is shared as
        // type webpage.
        assertTrue(chat.getStringExtra(ChatActivity.EXTRA_WITH).startsWith("bob@"));
        assertEquals("webpage", chat.getStringExtra(ChatActivity.EXTRA_SHARE_TYPE));
        // a card without its optional fields
        bridge.invokeAndroidMethodSync("consult", "{'account':'bob02','share_web_title':'Radar','share_web_url':'http://portal/p/1'}");
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consultAsksAStrangerForFriendshipFirst() {
        // dave04 is not a friend, so the app sends a friend request, shows the add-user toast and
        // opens no chat.
        bridge.invokeAndroidMethodSync("consult", String.format(WEB_CARD, "dave04"));
        await("request sent", () -> main.getString(R.string.add_new_user).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
