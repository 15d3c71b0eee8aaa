/*
 * Logs alice in, builds MainActivity, takes the JavaScript bridge from the portal WebView and
 * calls its product_collect action. The next started activity must be FlutterFragmentPageActivity
 * carrying the ProductCollectSubmit route in its fragment extra. tearDown destroys the activity
 * only if it was built, then logs out.
 */
package app.im.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ak.flutter.FlutterFragmentPageActivity;
import ak.im.LoggedInFixture;
import ak.im.ui.activity.MainActivity;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The portal's "product_collect" opens its Flutter form from the portal page. */
@RunWith(RobolectricTestRunner.class)
public class ProductCollectTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        LoggedInFixture.logout();
    }

    @Test
    public void productCollectOpensItsFormFromThePortal() throws Exception {
        Intent start = LoggedInFixture.login("alice", "alice-pass");
        // Granted before the activity is built, so its setup sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class, start).setup();
        // Idles so the portal WebView and its registered bridge exist before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView portal = (WebView) main.get().getJCTHomePageFragment().getMWebViewFrame().getChildAt(0);
        WebViewCallback bridge = (WebViewCallback) shadowOf(portal).getJavascriptInterface("androidWebViewClient");

        // The call is synchronous, so the started activity can be read right after it with no
        // wait; "{}" passes no arguments.
        bridge.invokeAndroidMethodSync("product_collect", "{}");
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FlutterFragmentPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("aKeyChat://flutter/ProductCollectSubmit",
                page.getStringExtra(FlutterFragmentPageActivity.Companion.getFLUTTER_FRAGMENT_EXTRA()));
    }
}
