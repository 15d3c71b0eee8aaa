/*
 * Checks GroupReceiptHelper.isShowGroupReceipt against two switches: the enterprise group_receipt
 * function in the server seed, and the user's privacy show switch in AppConfigManager.
 * discoverServer copies the stub seed with that function set, starts the test servers on the copy
 * and launches the app, so the app learns the enterprise functions the way it does at startup.
 * tearDown turns the user switch back on and logs out.
 */
package ak.im.receipt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.sdk.manager.AppConfigManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServers;

/** Group read receipts show where the server offers them and the user lets them show. */
@RunWith(RobolectricTestRunner.class)
public class GroupReceiptHelperTest {
    @After
    public void tearDown() {
        AppConfigManager.getInstance().setPrivacyShowSwitch(true);
        LoggedInFixture.logout();
    }

    /** Discovers a server whose enterprise offers group receipts or not, as the launcher does. */
    private void discoverServer(boolean groupReceipt) throws Exception {
        // The path is resolved against the working directory the tests run in.
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONObject("enterprise").getJSONObject("functions").put("group_receipt", groupReceipt);
        // Edits go to a temporary copy, so the shared seed file stays the same for other tests.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        AppServers.Settings settings = new AppServers.Settings();
        settings.seedPath = file.getPath();
        LoggedInFixture.startServers(settings);
        LoggedInFixture.launch();
    }

    @Test
    public void receiptsShowInGroupsOfAServerThatOffersThemWhileTheUserAllows() throws Exception {
        discoverServer(true);
        AppConfigManager.getInstance().setPrivacyShowSwitch(true);
        assertTrue(GroupReceiptHelper.isShowGroupReceipt("group"));
        // Only the group chat type shows receipts; a single chat does not, even when both switches
        // allow them.
        assertFalse(GroupReceiptHelper.isShowGroupReceipt("single"));
        AppConfigManager.getInstance().setPrivacyShowSwitch(false);
        // The server offering receipts is not enough: the user's switch being off hides them.
        assertFalse(GroupReceiptHelper.isShowGroupReceipt("group"));
    }

    @Test
    public void receiptsNeverShowOnAServerWithoutThem() throws Exception {
        discoverServer(false);
        AppConfigManager.getInstance().setPrivacyShowSwitch(true);
        // The user's switch being on does not make receipts show when the server lacks the
        // function.
        assertFalse(GroupReceiptHelper.isShowGroupReceipt("group"));
    }
}
