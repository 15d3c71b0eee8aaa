/*
 * Robolectric tests drive ServerListActivity against stub servers through LoggedInFixture and read
 * its RecyclerView back as "name|domain|status" strings. The first test logs in and waits until
 * AppConfigManager reports server "100001" reachable. It then resets the statuses and checks that
 * both servers are listed, and that only the first one's status changes after another query. The
 * second test edits the stub seed, restarts the servers with it and logs in again. It then checks
 * the names decoded from the servers table and the rows on screen. Each test keeps its controller
 * in screen so tearDown can destroy it before logging out.
 */
package ak.im.ui.activity;

import static ak.im.LoggedInFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.database.DatabaseHelper;
import ak.im.sdk.manager.AppConfigManager;
import app.comm.Base64Util;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * The connected servers and whether each can be reached, and their changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    /**
     * Controller of the screen a test opened; it stays null if the test fails before building it.
     */
    private ActivityController<ServerListActivity> screen;

    @After
    public void tearDown() {
        // The null check covers a test that stops before the screen exists. Logout follows so the
        // next test's login starts without a session.
        if (screen != null) screen.destroy();
        LoggedInFixture.logout();
    }

    /** "name|domain|status" of each row on screen. */
    private static List<String> rows(ServerListActivity a) {
        // In Robolectric a RecyclerView creates child rows only after measure and layout, so
        // without these calls getChildCount stays 0. Each call lays out again, so polling through
        // await sees rows bound since the last call.
        RecyclerView rv = a.findViewById(R.id.serverRV);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read. A row falling below the 2000-pixel height would be
        // missing, so a long list would report fewer rows than it holds.
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.view.View row = rv.getChildAt(i);
            // The three texts are joined with "|". For example, "Partner", "partner.test" and the
            // status text become "Partner|partner.test|" followed by the status.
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
        // await polls the condition until it holds or the 10000 limit passes, and returns whether
        // it held. Here it holds once login's reachability query has answered for "100001".
        assertTrue(await(() -> cfg.checkIsRemoteServerAvailable("100001"), 10000));

        // Clearing the statuses makes the screen open with both servers in the reset state, so the
        // later change can only come from the new query.
        cfg.resetServerStatus();
        ServerListActivity a = (screen = Robolectric.buildActivity(ServerListActivity.class).setup()).get();
        // The adapter fills asynchronously, so the row count is polled instead of read once.
        assertTrue(await(() -> rows(a).size() == 2, 10000));
        // The message argument prints every row if the expected row is absent.
        assertTrue(rows(a).toString(), rows(a).contains("Test Enterprise|im.test|当前服务器状态：不可用"));
        assertTrue(rows(a).contains("Partner|partner.test|当前服务器状态：不可用"));

        // asked again: the status that changed is shown
        cfg.queryRemoteServersStatus();
        // Only Test Enterprise is expected to turn reachable; Partner keeps its earlier status.
        assertTrue(rows(a).toString(), await(() -> rows(a).contains("Test Enterprise|im.test|当前服务器状态：可用"), 10000));
        assertTrue(rows(a).contains("Partner|partner.test|当前服务器状态：不可用"));
    }

    // a server renamed, one removed and one added on the server since the last login reach the
    // app's table and list at the next login.
    @Test
    public void changedServerListReachesTheNextLogin() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        // The seed the stub servers read, resolved against the test's working directory.
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        JSONArray servers = seed.getJSONArray("servers");
        // fluentPut returns the object so put can chain: the first server is renamed and its
        // version raised to 2.
        servers.getJSONObject(0).fluentPut("name", "Head Office").put("version", 2);
        // The second entry leaves the list, and removed_servers below reports id "100002" as
        // removed at version 2.
        servers.remove(1);
        // A third server with id "100003", marked as added at version 2.
        servers.add(new JSONObject().fluentPut("id", "100003").fluentPut("name", "Branch").fluentPut("domain", "branch.test")
                .fluentPut("description", "").fluentPut("added", 2));
        seed.put("removed_servers", JSON.parseArray("[{\"id\": \"100002\", \"version\": 2}]"));
        // The edited seed goes to a temp file removed when the JVM exits, so the shared seed file
        // is never rewritten.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The servers restart with the new seed before the app launches, so the next login syncs
        // against the changed list.
        LoggedInFixture.restartServers(file.getPath());
        LoggedInFixture.launch();
        LoggedInFixture.awaitLoggedIn();

        // Each row's data column holds a Base64 ServerSyncResponse, and the mapper keeps only its
        // name. parseFrom's IOException is wrapped because the lambda cannot throw checked
        // exceptions.
        List<String> stored = DatabaseHelper.getDataBaseHelper().queryForList((c, n) -> {
            try {
                return Akeychat.ServerSyncResponse.parseFrom(Base64Util.decode(c.getString(c.getColumnIndex("data")))).getName();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }, "SELECT * FROM servers ORDER BY server_id", null);
        // The renamed server and the new one must be the only rows, in server_id order; the
        // removed one must be gone.
        assertEquals(Arrays.asList("Head Office", "Branch"), stored);
        ServerListActivity a = (screen = Robolectric.buildActivity(ServerListActivity.class).setup()).get();
        assertTrue(await(() -> rows(a).size() == 2, 10000));
        // Only name and domain are matched, because the status depends on reachability at that
        // moment.
        assertTrue(rows(a).toString(), rows(a).stream().anyMatch(r -> r.startsWith("Head Office|im.test|"))
                && rows(a).stream().anyMatch(r -> r.startsWith("Branch|branch.test|")));
    }
}
