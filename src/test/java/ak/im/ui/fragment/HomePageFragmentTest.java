/*
 * Drives the logged-in main screen's home page fragment under Robolectric and checks its stack of
 * WebViews: the portal load with its JavaScript bridge, link stacking, the back, home and share
 * buttons, the error view, script alerts and downloads. openPortal logs in through
 * LoggedInFixture, builds MainActivity and idles the main looper so the portal page exists before
 * any test reads it, and close runs the activity down and logs out. Tests fire page events by
 * calling the shadowed WebView's clients directly, then read the frame's children through pages()
 * and top().
 */
package ak.im.ui.fragment;

import static ak.im.LoggedInFixture.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.ui.activity.MainActivity;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import app.im.module.WebViewCallback;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The portal home page in the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private HomePageFragment home;
    private String portal;

    @Before
    public void openPortal() throws Exception {
        Intent intent = LoggedInFixture.login("alice", "alice-pass");
        // Granted before the activity is built, so MainActivity's setup already sees the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Expected portal address on the fixture's HTTP port; other pages are derived from it by
        // replacement or suffix, e.g. ".../pages/portal" becomes ".../pages/help".
        portal = "http://127.0.0.1:" + LoggedInFixture.servers().httpPort() + "/pages/portal";
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs queued main-looper work, including the portal load, before main and home are read.
        idle();
        main = screen.get();
        home = main.getJCTHomePageFragment();
    }

    @After
    public void close() {
        // Pause, stop, destroy follow the Android lifecycle order; logging out afterwards lets the
        // next test's login start from a logged-out state.
        screen.pause().stop().destroy();
        LoggedInFixture.logout();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the fixture's polling wait with a 10000 ms limit; a timeout fails the test with a
     * message naming the awaited condition.
     */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, LoggedInFixture.await(condition, 10000));
    }

    /**
     * Collects the frame's children in child order, which is the page stack from bottom to top;
     * each child is cast to WebView, so any other child view would throw ClassCastException.
     */
    private List<WebView> pages() {
        List<WebView> views = new ArrayList<>();
        for (int i = 0; i < home.getMWebViewFrame().getChildCount(); i++) {
            views.add((WebView) home.getMWebViewFrame().getChildAt(i));
        }
        return views;
    }

    /**
     * Shadow of the last child, the page on top of the stack; an empty frame makes get(-1) throw.
     */
    private ShadowWebView top() {
        List<WebView> views = pages();
        return shadowOf(views.get(views.size() - 1));
    }

    @Test
    public void portalFromTheDiscoveredConfigLoadsWithTheBridge() {
        assertEquals(1, pages().size());
        assertEquals(portal, top().getLastLoadedUrl());
        assertTrue(pages().get(0).getSettings().getJavaScriptEnabled());
        assertTrue(top().getJavascriptInterface("androidWebViewClient") instanceof WebViewCallback);
    }

    @Test
    public void aLinkOpensOnANewStackedPageAndBackButtonsReturn() {
        String help = portal.replace("portal", "help");
        // True means the fragment took the link over: a second WebView is pushed and loads it
        // instead of the first page navigating.
        assertTrue(top().getWebViewClient().shouldOverrideUrlLoading(pages().get(0), help));
        assertEquals(2, pages().size());
        assertEquals(help, top().getLastLoadedUrl());
        // a page already on the stack loads in place
        assertFalse(top().getWebViewClient().shouldOverrideUrlLoading(pages().get(1), help));
        assertEquals(2, pages().size());
        // The first back click pops the help page; the second leaves one page, so the bottom
        // portal page is never popped.
        main.findViewById(R.id.iv_navi_back).performClick();
        assertEquals(1, pages().size());
        main.findViewById(R.id.iv_navi_back).performClick();
        assertEquals(1, pages().size());
    }

    @Test
    public void homeButtonReloadsThePortal() {
        // Pushes a second page first, so the home click has a page to clear before reloading the
        // portal.
        top().getWebViewClient().shouldOverrideUrlLoading(pages().get(0), portal + "/news");
        main.findViewById(R.id.iv_homepage_btn).performClick();
        assertEquals(1, pages().size());
        assertEquals(portal, top().getLastLoadedUrl());
    }

    @Test
    public void shareSendsTitleAndAddress() {
        WebView page = pages().get(0);
        // onPageStarted supplies the address and onReceivedTitle the title; the shared text is
        // title, a space, then the address.
        top().getWebViewClient().onPageStarted(page, portal, null);
        top().getWebChromeClient().onReceivedTitle(page, "Portal");
        main.findViewById(R.id.iv_share_btn).performClick();
        // Share starts a chooser, and the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Portal " + portal, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLoadErrorShowsTheEmptyView() {
        // A failed load with code -2 hides the WebView frame and shows the empty view; the home
        // click afterwards makes the frame visible again.
        top().getWebViewClient().onReceivedError(pages().get(0), -2, "unreachable", portal);
        assertEquals(View.GONE, home.getMWebViewFrame().getVisibility());
        assertEquals(View.VISIBLE, home.getMEmptyView().getVisibility());
        main.findViewById(R.id.iv_homepage_btn).performClick();
        assertEquals(View.VISIBLE, home.getMWebViewFrame().getVisibility());
    }

    @Test
    public void pageBackCallsReachTheAppAfterLoading() {
        WebView page = pages().get(0);
        top().getWebViewClient().onPageFinished(page, portal);
        // After onPageFinished the last load is a script containing window.history.go rather than
        // a page URL.
        assertTrue(top().getLastLoadedUrl().contains("window.history.go"));
        top().getWebViewClient().shouldOverrideUrlLoading(page, portal + "/a");
        ((WebViewCallback) top().getJavascriptInterface("androidWebViewClient")).nativeGoBack();
        await("page popped", () -> pages().size() == 1);
    }

    @Test
    public void aScriptAlertIsAnAppDialog() {
        // A one-element array, so the anonymous receiver can record the result it is given.
        boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        // True means the app handled the alert itself, showing "saved" in its own dialog; clicking
        // the ensure button completes the JsResult as confirmed.
        assertTrue(top().getWebChromeClient().onJsAlert(pages().get(0), portal, "saved", result));
        assertTrue(dialogTexts().contains("saved"));
        LoggedInFixture.clickInDialog(main.getString(R.string.ensure));
        assertTrue(confirmed[0]);
    }

    @Test
    public void downloadsOpenInTheBrowser() {
        // The listener gets URL, user agent, empty content disposition, MIME type and a length of
        // 10; the app answers with an ACTION_VIEW intent for the URL.
        top().getDownloadListener().onDownloadStart(portal + "/file.pdf", "ua", "", "application/pdf", 10);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(portal + "/file.pdf", view.getDataString());
    }
}
