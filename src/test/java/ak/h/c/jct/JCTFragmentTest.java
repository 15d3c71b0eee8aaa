/*
 * Tests the me tab (JCTFragment) inside MainActivity after a fixture login: the profile card and
 * JCT authentication, opening a granted JCT app as a Flutter page, the avatar pick-crop-upload
 * flow and its failure, and the settings and QR-code buttons. openMeTab logs in, grants storage
 * read permission, builds MainActivity, clicks the me tab and takes the JCTFragment from the
 * adapter's fragment list. close destroys the screen and logs out. Work done off the main thread
 * is awaited with await, which polls for up to 10 seconds, while idle() only drains the main
 * looper.
 */
package ak.h.c.jct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.flutter.FlutterFragmentPageActivity;
import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.SyncManager;
import ak.im.sdk.manager.XmppSessionManager;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.UserQrCodeActivity;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.jct.api.JCTFeature;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.im.module.User;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class JCTFragmentTest {
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private JCTFragment tab;
    private User me;

    @Before
    public void openMeTab() throws Exception {
        Intent intent = LoggedInFixture.login("alice", "alice-pass");
        me = ak.im.sdk.manager.UserManager.getInstance().getUserMe();
        // Granted before MainActivity is built, so permission checks made by the screen pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        main = screen.get();
        // Clicking the tab and idling creates the JCTFragment; if none is found, tab stays null
        // and every test fails on it.
        main.findViewById(R.id.tab_me_layout).performClick();
        idle();
        for (Fragment f : main.getTabAdapter().getFragmentList()) {
            if (f instanceof JCTFragment) {
                tab = (JCTFragment) f;
            }
        }
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
        LoggedInFixture.logout();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps LoggedInFixture.await so that a timeout fails with the name of what was awaited.
     */
    private static void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, LoggedInFixture.await(condition, 10000));
    }

    /**
     * Reads a TextView of the tab's view by id; an id not in that layout gives null and a
     * NullPointerException.
     */
    private String text(int id) {
        return ((TextView) tab.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsMyCardAndMyJctAuthentication() {
        assertEquals("Alice", text(R.id.tv_my_nick));
        assertEquals("alice01", text(R.id.tv_asimid));
        // The JCT email is filled in only once the JCT session arrives, so it is polled; the auth
        // text and the hidden go-to-auth link are checked only after that.
        await("jct session", () -> "alice@im.test".equals(text(R.id.tvJctEmail)));
        assertEquals(main.getString(R.string.person_auth_user), text(R.id.tvAuth));
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.tvGotoAuth).getVisibility());
    }

    @Test
    public void aGrantedAppOpensItsPageWithTheJctSession() {
        await("jct session", () -> !text(R.id.tvJctEmail).isEmpty());
        // Sets the two granted apps, in this order, from JCTFeature's supported set.
        tab.refreshJCTApps(new ArrayList<>(Arrays.asList(
                JCTFeature.Companion.getSUPPORTED_SETS().get("user:information:management"),
                JCTFeature.Companion.getSUPPORTED_SETS().get("user:my:concern"))));
        RecyclerView apps = tab.requireView().findViewById(R.id.mRVApp);
        // The RecyclerView creates its rows only during measure and layout, so a 1080-wide,
        // at-most-1920-high pass is run by hand before the rows are counted.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        apps.layout(0, 0, 1080, 1920);
        assertEquals(2, apps.getChildCount());
        // Clicks the second app, which must open the route checked below; the page starts only
        // after a JCT login, hence the wait.
        apps.getChildAt(1).performClick();
        await("page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(FlutterFragmentPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("aKeyChat://flutter/CollectPage", page.getStringExtra(FlutterFragmentPageActivity.Companion.getFLUTTER_FRAGMENT_EXTRA()));
        // The bundle's user info carries the JCT token.
        assertTrue(page.getBundleExtra(FlutterFragmentPageActivity.Companion.getFLUTTER_BUNDLE_EXTRA()).getString("userInfoKey").contains("token"));
    }

    /** Picks an image for the avatar and hands back the crop the system made of it. */
    private void pickAndCrop() throws Exception {
        // Tapping the avatar shows a choice dialog.
        tab.requireView().findViewById(R.id.user_avatar_img).performClick();
        idle();
        // Clicks the dialog entry with this label, which must start an ACTION_PICK request for a
        // result.
        LoggedInFixture.clickInDialog("从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(main.getFilesDir(), "picked.png");
        // A 300x300 PNG written to app storage is handed back as the picked image.
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image goes straight into a crop request, whose EXTRA_OUTPUT URI names the
        // file the crop must write.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes that output file the way the system crop screen would, then returns the same URI
        // as the result.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
    }

    @Test
    public void aCroppedAvatarIsUploadedAndSavedOnTheServer() throws Exception {
        // The version code rises when the new profile is saved, and the wait below watches for
        // exactly that.
        long version = me.getVersionCode();
        pickAndCrop();
        await("avatar saved", () -> me.getVersionCode() > version);
        // The thumbnail URL points at the fixture's HTTP server.
        assertTrue(me.getHeadImgThumb().startsWith("http://127.0.0.1:" + LoggedInFixture.servers().httpPort()));
        // saved under the address the file store gave, which serves it
        for (String url : new String[]{me.getHeadImgOrignal(), me.getHeadImgThumb()}) {
            // Each saved URL must be served with status 200.
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(url, 200, r.code());
            }
        }
        // The second value returned for my_public_info must equal the new version code, so the
        // local sync record follows the save.
        assertEquals(Long.valueOf(me.getVersionCode()),
                SyncManager.getSingleton().getSyncInfoVersionCode(new ArrayList<>(Arrays.asList("my_public_info"))).get(1));
    }

    @Test
    public void anAvatarThatCannotBeUploadedIsReported() throws Exception {
        // Disconnecting the session before the pick makes the upload fail, and that failure must
        // be shown as a toast.
        XmppSessionManager.getInstance().disconnect();
        pickAndCrop();
        await("failure", () -> main.getString(R.string.update_avatar_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsAndMyQrCodeOpen() {
        // getNextStartedActivity consumes each start, so the second check sees only the QR-code
        // start.
        tab.requireView().findViewById(R.id.iv_modify).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tab.requireView().findViewById(R.id.qr_code).performClick();
        assertEquals(UserQrCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
