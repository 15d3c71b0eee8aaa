/*
 * Covers two me-tab behaviours after a fixture login: the prompt shown to an account with no card
 * photos on the server, and the profile update that ends an avatar upload. openMeTab logs in the
 * given account, builds MainActivity, clicks the me tab and returns the JCTFragment. tearDown
 * unregisters the event listener, destroys the screen if one was built, and logs out. The upload
 * test skips the picker and crop screens by calling onActivityResult with a cropped file.
 */
package ak.h.c.jct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.group.event.UserInfoUpdateEvent;
import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.MainActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The "me" tab's own checks after a login: the ID-card prompt and the saved avatar. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Null until openMeTab runs, hence the null check in tearDown.
     */
    private ActivityController<MainActivity> screen;
    private final Updates updates = new Updates();

    /**
     * EventBus subscriber recording every UserInfoUpdateEvent it receives through its public
     * onEvent method.
     */
    public static class Updates {
        /**
         * Copy-on-write, so events posted from another thread can be added while the test reads
         * the list.
         */
        final List<UserInfoUpdateEvent> seen = new CopyOnWriteArrayList<>();

        public void onEvent(UserInfoUpdateEvent e) {
            seen.add(e);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(updates);
        if (screen != null) screen.pause().stop().destroy();
        LoggedInFixture.logout();
    }

    private JCTFragment openMeTab(String account) throws Exception {
        // The password is the account name followed by -pass.
        Intent main = LoggedInFixture.login(account, account + "-pass");
        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        screen.get().findViewById(R.id.tab_me_layout).performClick();
        LoggedInFixture.await(() -> true, 0);
        for (Fragment f : screen.get().getTabAdapter().getFragmentList()) {
            if (f instanceof JCTFragment) return (JCTFragment) f;
        }
        throw new AssertionError("no me tab");
    }

    // dave, a person not yet audited, has no card photos on the server and is asked for them.
    @Test
    public void aMemberWithoutCardPhotosIsAskedForThem() throws Exception {
        openMeTab("dave");
        String hint = screen.get().getString(R.string.jct_add_info);
        // Polls for up to 10 seconds for a showing dialog whose content's first child has the
        // add-info hint as its second child; a change to that dialog layout breaks this lookup.
        assertTrue(LoggedInFixture.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && hint.contentEquals(((TextView) ((ViewGroup) ((ViewGroup)
                    d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getText());
        }, 10000));
    }

    // the end of the avatar upload has my profile with the new avatar saved on the server.
    @Test
    public void anUploadedAvatarIsSavedWithMyProfile() throws Exception {
        JCTFragment tab = openMeTab("alice");
        long version = UserManager.getInstance().getUserMe().getVersionCode();
        // Registered only after login and opening the tab, so the events recorded come from the
        // upload.
        EventBus.getDefault().register(updates);
        File crop = new File(screen.get().getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the system's crop screen hands back its result
        tab.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(crop)));
        // The upload and profile save run off the main thread; the raised version code marks their
        // end, within 15 seconds.
        assertTrue(LoggedInFixture.await(() -> UserManager.getInstance().getUserMe().getVersionCode() > version, 15000));
        // The first recorded event must carry request value 1.
        assertEquals(1, updates.seen.get(0).request);
        // The new thumbnail is hosted on the fixture's HTTP server port.
        assertEquals(LoggedInFixture.servers().httpPort(), Uri.parse(UserManager.getInstance().getUserMe().getHeadImgThumb()).getPort());
    }
}
