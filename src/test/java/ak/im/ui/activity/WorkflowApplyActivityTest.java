/*
 * Unit test of WorkflowApplyClickListener against WorkflowApplyActivity, using hand-built Workflow
 * and WorkflowItem objects and bare FrameLayout rows instead of server data. A click moves the
 * selected state from the activity's previous container to the clicked row and stores the item id.
 * It also starts WorkflowSelectActivity for a result, passing the group and item ids, and reset
 * clears both. Nothing logs in, so tearDown only destroys the screen.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import app.im.module.Workflow;
import app.im.module.WorkflowItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking the workflow to apply for.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowApplyActivityTest {
    /**
     * Controller of the opened screen, destroyed after the test.
     */
    private ActivityController<WorkflowApplyActivity> screen;

    @After
    public void close() {
        if (screen != null) screen.destroy();
    }

    @Test
    public void pickingAnItemMarksItAndOpensTheSelection() {
        WorkflowApplyActivity a = (screen = Robolectric.buildActivity(WorkflowApplyActivity.class).setup()).get();
        // An earlier pick is set up first so the test can see the click replace both the container
        // and the id.
        FrameLayout before = new FrameLayout(a);
        a.setContainer(before);
        a.setItemId("expense");
        Workflow group = new Workflow();
        group.setId("office");
        WorkflowItem item = new WorkflowItem();
        item.setId("leave");
        FrameLayout row = new FrameLayout(a);
        // The listener receives the activity, the item and its group, which supply the extras of
        // the intent.
        row.setOnClickListener(new WorkflowApplyClickListener(a, item, group));

        row.performClick();
        // The previous container loses its selected state once the new row takes it.
        assertFalse(before.isSelected());
        assertTrue(row.isSelected());
        assertEquals("leave", a.getItemId());
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WorkflowSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("office", next.getStringExtra(WorkflowSelectActivity.EXTRA_GROUP_ID));
        assertEquals("leave", next.getStringExtra(WorkflowSelectActivity.EXTRA_ITEM_ID));

        // reset deselects the current row and sets the item id back to null.
        a.reset();
        assertFalse(row.isSelected());
        assertNull(a.getItemId());
    }
}
