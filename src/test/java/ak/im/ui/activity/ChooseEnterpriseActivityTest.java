/*
 * Walks the server choice from the launcher: the server icon opens ChooseEnterpriseActivity, a
 * camera scan is answered with QR text fetched from the test discovery server, then an unknown and
 * a known enterprise ID are queried by hand, the known one is chosen, and the launcher logs in
 * with it. The chooser controller is kept in a field so tearDown can destroy it and log out even
 * when an assertion fails partway.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.EnterpriseManager;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.zxing.CaptureActivity;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher's server choice, by a scanned server QR code or by the enterprise ID. */
@RunWith(RobolectricTestRunner.class)
public class ChooseEnterpriseActivityTest {
    private ActivityController<ChooseEnterpriseActivity> chooser;

    @After
    public void tearDown() {
        // Null when the test failed before the chooser was built.
        if (chooser != null) chooser.destroy();
        LoggedInFixture.logout();
    }

    private static String name(Activity a) {
        return ((TextView) a.findViewById(R.id.enterpriseNameTV)).getText().toString();
    }

    @Test
    public void scannedOrQueriedEnterpriseIsChosenForTheLogin() throws Exception {
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        a.findViewById(R.id.serverSelectIcon).performClick();
        // Built from the intent the server icon click started, so the chooser gets what the
        // launcher passed.
        chooser = Robolectric.buildActivity(ChooseEnterpriseActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        ChooseEnterpriseActivity c = chooser.get();

        // Granted before the scan click, so the click goes straight to the scanner and not to a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        c.findViewById(R.id.scanBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(c).getNextStartedActivityForResult();
        assertEquals("scan_server", scan.intent.getStringExtra("purpose"));
        // The QR text is whatever the discovery server returns for enterprise 100001, so the scan
        // result matches the server's data.
        String qr = new String(new URL(LoggedInFixture.servers().discoveryUrl() + "100001").openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Answers the scan request as the scanner would, with the text under
        // CaptureActivity.EXTRA_RESULT.
        shadowOf(c).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, qr));
        assertEquals("Test Enterprise", name(c));
        assertEquals(View.VISIBLE, c.findViewById(R.id.serverInfoLayout).getVisibility());

        c.findViewById(R.id.chooseAgainBtn).performClick();
        ((EditText) c.findViewById(R.id.enterpriseIdInput)).setText("nobody");
        c.findViewById(R.id.queryBtn).performClick();
        // An unknown ID is expected to fill the failure hint, polled for up to 5 s.
        assertTrue(LoggedInFixture.await(() -> ((TextView) c.findViewById(R.id.queryFailHint)).length() > 0, 5000));
        ((EditText) c.findViewById(R.id.enterpriseIdInput)).setText("100001");
        c.findViewById(R.id.queryBtn).performClick();
        assertTrue(LoggedInFixture.await(() -> c.findViewById(R.id.serverInfoLayout).getVisibility() == View.VISIBLE, 5000));
        c.findViewById(R.id.chooseBtn).performClick();
        // Choosing closes the chooser and makes 100001 the current enterprise used by the login
        // below.
        assertTrue(c.isFinishing());
        assertEquals("100001", EnterpriseManager.getInstance().getCurrentEnterpriseInfo().serverAddress);

        LoggedInFixture.typeAndClickLogin(a, "alice", "alice-pass");
        LoggedInFixture.awaitLoggedIn();
    }
}
