/*
 * Drives the app from a cold start in one test: it starts the local servers, points discovery at
 * them, launches the launcher activity, skips the first-run guide when shown, types the
 * credentials and clicks login. It then pumps the main looper, hands each requested service start
 * to a built AKCoreService and watches started activities until MainActivity appears, which it
 * then builds. At each stage show prints the visible texts and saves a 720 by 1280 screenshot. The
 * servers are stopped in finally whether or not the login succeeds.
 */
package ak.im.start;

import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import server.AppServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the server replacement, lets Robolectric (the host) launch
 * the launcher intent, logs in with -Dstart.user/-Dstart.password (alice/alice-pass), and prints
 * what each screen shows; screenshots go to target/start-*.png. A login that does not reach the
 * main screen fails the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppServers servers = AppServers.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Must be set before the launcher is built, so the app discovers the local servers.
            AppConfigManager.getInstance().setDiscoverServiceUrl(servers.discoveryUrl());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Built from the package's own launch intent, as the host would start it.
            Activity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class, launch).setup().get();
            settle(launcher, 20);
            show("launcher", launcher);
            ViewPager guide = launcher.findViewById(R.id.guidePager);
            // The guide is only handled when it is visible and has pages.
            if (guide.getVisibility() == View.VISIBLE && guide.getAdapter() != null) {
                // a first start shows the guide: page to its end and swipe on past it
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                // An empty fake drag on the last page stands in for the swipe past the guide.
                guide.beginFakeDrag();
                guide.endFakeDrag();
                settle(launcher, 20);
                show("launcher after the guide", launcher);
            }

            ((EditText) launcher.findViewById(R.id.accountInput)).setText(System.getProperty("start.user", "alice"));
            ((EditText) launcher.findViewById(R.id.passwordInput)).setText(System.getProperty("start.password", "alice-pass"));
            launcher.findViewById(R.id.realLogin).performClick();
            ServiceController<AKCoreService> service = null;
            Intent main = null;
            // At most 300 rounds of one looper pass and 50 ms each, about 15 s of sleeping, before
            // giving up.
            for (int i = 0; i < 300 && main == null; i++) {
                settle(launcher, 1);
                // Robolectric only records service starts, so each one is taken here and run by
                // hand.
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null) {
                    // The service is created once; later start intents are passed to the same
                    // controller.
                    service = service == null ? Robolectric.buildService(AKCoreService.class, started).create() : service.withIntent(started);
                    // The round number serves as the start ID.
                    service.startCommand(0, i);
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                // Other started activities are ignored; only MainActivity ends the loop.
                if (next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    main = next;
                }
            }
            // The screen is captured before failing, so the reason for a stuck login can be seen.
            if (main == null) {
                show("launcher after login", launcher);
                throw new AssertionError("START: the login did not reach the main screen");
            }
            Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            settle(mainActivity, 20);
            show("main", mainActivity);
        } finally {
            servers.stop();
        }
    }

    /**
     * Idles the main looper and sleeps 50 ms per round, so work posted back from background
     * threads gets run.
     */
    private static void settle(Activity activity, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " screen: " + activity.getClass().getSimpleName() + " ===");
        print(root, activity);
        // Laid out at a fixed 720 by 1280 so the screenshot has a set size no matter what the
        // window reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces in the stage name become dashes in the file name, e.g. 'launcher after login'
        // gives target/start-launcher-after-login.png.
        File file = new File("target/start-" + name.replace(' ', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }

    /**
     * Walks the view tree depth first and skips hidden views together with all their children.
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an ID print without a prefix; the others print their resource entry
            // name first.
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
