/*
 * Follows an account-id edit from start to finish. The main screen's side menu starts the edit
 * page for a result, the edit page saves a typed id and finishes with it, and that result handed
 * back to the main screen updates the id row. Both controllers are kept in fields, so tearDown
 * destroys the edit page, then the main screen, and then logs out.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Carol, who has no account id yet, sets one from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ModifyAsimIdActivityTest {
    private ActivityController<MainActivity> main;
    private ActivityController<ModifyAsimIdActivity> edit;

    @After
    public void tearDown() {
        if (edit != null) edit.destroy();
        if (main != null) main.destroy();
        LoggedInFixture.logout();
    }

    @Test
    public void accountIdIsSetOnTheServerAndShownInTheMenu() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoggedInFixture.login("carol", "carol-pass")).setup();
        MainActivity a = main.get();
        // Advancing the clock by 500 ms lets the delayed side menu build before the id row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        a.findViewById(R.id.tv_asimid).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        // The main screen starts the edit with request code 52, and the same intent is reused to
        // build the edit page.
        assertEquals(52, opened.requestCode);

        edit = Robolectric.buildActivity(ModifyAsimIdActivity.class, opened.intent).setup();
        ModifyAsimIdActivity e = edit.get();
        ((EditText) e.findViewById(R.id.et_asim_id)).setText("carol33");
        e.findViewById(R.id.btn_asim_id_ok).performClick();
        // The page finishes only after the save completes, and the wait allows up to 10000 ms for
        // the server reply.
        assertTrue("saved", await(e::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        Intent result = shadowOf(e).getResultIntent();
        assertEquals("carol33", result.getStringExtra("modify_asim_id"));
        // The two activities are not linked by the test runner, so the edit page's result intent
        // is handed back to the main screen by hand.
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertEquals("carol33", ((TextView) a.findViewById(R.id.tv_asimid)).getText().toString());
    }
}
