/*
 * Tests FortuneFragment, hosted in WorkflowApplyActivity, against the wallet stub server. When
 * logged in as alice, the total, income, expense, points and coupon fields fill from the server
 * and the empty view stays hidden. Without a login, the stub servers are started and discovery
 * runs for "100001", so the wallet server is known but refuses the query. The empty view then
 * shows while the points row stays visible.
 */
package ak.im.ui.fragment;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.WorkflowApplyActivity;
import android.view.View;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * My fortune from the wallet server: shown when the server gives it, the empty view
 * when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneFragmentTest {
    /**
     * Controller of the host activity, destroyed before logout.
     */
    private ActivityController<WorkflowApplyActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.destroy();
        LoggedInFixture.logout();
    }

    private FortuneFragment show() {
        // WorkflowApplyActivity only provides a support fragment manager and a content view to
        // hold the fragment.
        WorkflowApplyActivity host = (screen = Robolectric.buildActivity(WorkflowApplyActivity.class).setup()).get();
        FortuneFragment f = new FortuneFragment();
        // commitNow runs the transaction at once, so requireView does not throw when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static String text(FortuneFragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void myFortuneIsShown() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        FortuneFragment f = show();
        // The data arrives asynchronously; once the total shows 100, the other fields are read
        // once.
        assertTrue(await(() -> text(f, R.id.totalTV).contains("100"), 10000));
        // startsWith allows for text after the number; the message shows the actual text on
        // failure.
        assertTrue(text(f, R.id.incomeTV), text(f, R.id.incomeTV).startsWith("150"));
        assertTrue(text(f, R.id.expenseTV), text(f, R.id.expenseTV).startsWith("50"));
        // Points are formatted through the x_yuan string with "20".
        assertEquals(f.getString(R.string.x_yuan, "20"), text(f, R.id.pointsTV));
        assertEquals(f.getString(R.string.x_yuan, "1"), text(f, R.id.couponTV));
        assertEquals(View.GONE, f.requireView().findViewById(R.id.mTVEmpty).getVisibility());
    }

    @Test
    public void refusedQueryShowsTheEmptyView() throws Exception {
        // the wallet server is known but nobody is logged in: it refuses the query
        LoggedInFixture.startServers();
        // blockingFirst waits for discovery's first result, so the wallet server is known before
        // the fragment queries it.
        AppConfigManager.getInstance().startDiscover("100001", true, true).blockingFirst();
        FortuneFragment f = show();
        assertTrue(await(() -> f.requireView().findViewById(R.id.mTVEmpty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.mLLPoints).getVisibility());
    }
}
