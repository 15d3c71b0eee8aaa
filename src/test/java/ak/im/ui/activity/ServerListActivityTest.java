package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * The connected servers and whether each can be reached (jobs K1, K2).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    private ActivityController<ServerListActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.destroy();
        LoggedInFixture.logout();
    }

    /** "name|domain|status" of each row on screen. */
    private static List<String> rows(ServerListActivity a) {
        RecyclerView rv = a.findViewById(R.id.serverRV);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.view.View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.serverNameTV)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.serverDomainTV)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.serverStatusTV)).getText());
        }
        return rows;
    }

    @Test
    public void syncedServersAreListedWithTheirAvailability() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        // the login asked the server which servers can be reached
        AppConfigManager cfg = AppConfigManager.getInstance();
        assertTrue(await(() -> cfg.checkIsRemoteServerAvailable("100001"), 10000));

        cfg.resetServerStatus();
        ServerListActivity a = (screen = Robolectric.buildActivity(ServerListActivity.class).setup()).get();
        assertTrue(await(() -> rows(a).size() == 2, 10000));
        assertTrue(rows(a).toString(), rows(a).contains("Test Enterprise|im.test|当前服务器状态：不可用"));
        assertTrue(rows(a).contains("Partner|partner.test|当前服务器状态：不可用"));

        // asked again: the status that changed is shown
        cfg.queryRemoteServersStatus();
        assertTrue(rows(a).toString(), await(() -> rows(a).contains("Test Enterprise|im.test|当前服务器状态：可用"), 10000));
        assertTrue(rows(a).contains("Partner|partner.test|当前服务器状态：不可用"));
    }
}
