/*
 * One end-to-end Robolectric test of applying for a workflow as alice against stub servers. It
 * waits for the workflow definitions, taps the "Expense claim" row, and runs the started
 * WorkflowSelectActivity itself so its result can be passed back. It then sets a title, attaches a
 * temp file through the attach result and submits. Finally it checks the toast, the workflow id in
 * the result intent, and the attachment paths stored in simple_data under a key built from that
 * id. find is the view search each step relies on, and screens holds both controllers for
 * tearDown.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.AppConstants;
import ak.database.DatabaseHelper;
import ak.im.LoggedInFixture;
import ak.im.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Alice picks a workflow, titles it, attaches a file and submits the approval. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowApplySubmitTest {
    /**
     * Both the apply and select controllers, destroyed in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.destroy();
        LoggedInFixture.logout();
    }

    /**
     * Returns the first match in depth-first pre-order: a view of the given type whose text, when
     * text is non-null, is exactly equal. The text check casts to TextView, so text may only be
     * given together with a TextView type. It returns null when nothing matches.
     */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void approvalWithAttachmentIsSubmitted() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        ActivityController<WorkflowApplyActivity> c = Robolectric.buildActivity(WorkflowApplyActivity.class).setup();
        screens.add(c);
        WorkflowApplyActivity a = c.get();
        View items = a.findViewById(R.id.ll_workflow_items);
        assertTrue("definitions shown", await(() -> find(items, TextView.class, "Expense claim") != null, 10000));
        ((View) find(items, TextView.class, "Expense claim").getParent()).performClick();

        // The intent the row click started for a result.
        ShadowActivity.IntentForResult select = shadowOf(a).getNextStartedActivityForResult();
        // Building the select screen from that intent hands it the group and item ids.
        ActivityController<WorkflowSelectActivity> s = Robolectric.buildActivity(WorkflowSelectActivity.class, select.intent).setup();
        screens.add(s);
        // The first Button in the select screen, which stays disabled until the item has loaded.
        Button choose = (Button) find(s.get().getWindow().getDecorView(), Button.class, null);
        assertTrue("item loaded", await(choose::isEnabled, 10000));
        choose.performClick();
        // The select screen's own result code and intent are delivered back, so the apply screen
        // ends up holding item "expense".
        shadowOf(a).receiveResult(select.intent, shadowOf(s.get()).getResultCode(), shadowOf(s.get()).getResultIntent());
        assertEquals("expense", a.getItemId());

        ((EditText) a.findViewById(R.id.et_workflow_title)).setText("Train tickets");
        // A real file, so Uri.fromFile yields a file path the screen can store.
        File file = File.createTempFile("ticket", ".pdf");
        a.findViewById(R.id.btn_workflow_attach).performClick();
        ShadowActivity.IntentForResult attach = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(attach.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        a.findViewById(R.id.btn_workflow_submit).performClick();
        // Submission is asynchronous, and the screen finishes once it succeeds.
        assertTrue("submitted", await(a::isFinishing, 10000));
        assertEquals(a.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        String id = shadowOf(a).getResultIntent().getStringExtra(AppConstants.passWorkflowId);
        // The key is "vote_review_attach_" plus the returned id, and its value must list the
        // attached file's path.
        String paths = DatabaseHelper.getDataBaseHelper().queryForObject((cur, n) -> cur.getString(0),
                "SELECT value FROM simple_data WHERE key=?", new String[]{"vote_review_attach_" + id});
        assertTrue(paths, paths.contains(file.getPath()));
    }
}
