package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.R;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the server's discovery answer and login lookup bring the launcher and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServerAnswersTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("server.seed");
        LoggedInFixture.logout();
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Has the next server start from the seed with key of its update file set to value. */
    private static void updateOf(String key, Object value) throws Exception {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        seed.getJSONObject("enterprise").getJSONObject("update").fluentPut("version_name", "1.1.0").put(key, value);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("server.seed", file.getPath());
    }

    // the server's login background replaces the bundled one.
    @Test
    public void serverBackgroundIsShown() throws Exception {
        LoggedInFixture.startServers();
        ImageView bg = LoggedInFixture.launch().findViewById(R.id.launcherBG);
        assertTrue(LoggedInFixture.await(() -> bg.getDrawable() != null
                && shadowOf(bg.getDrawable()).getCreatedFromResId() != R.drawable.bg_manual_login
                && shadowOf(bg.getDrawable()).getCreatedFromResId() != R.drawable.bg_launcher, 10000));
    }

    // the launcher offers the newer version of the server's update file.
    @Test
    public void launcherOffersTheServersUpdate() throws Exception {
        updateOf("version_code", 2);
        LoggedInFixture.startServers();
        // the first start finds the server and keeps its config; the next one checks its update file
        LoggedInFixture.launch();
        LoggedInFixture.endSession();
        LoggedInFixture.launch();
        assertTrue(LoggedInFixture.await(() -> dialogText().contains("1.1.0"), 10000));
    }

    // so does the main screen after the login.
    @Test
    public void mainScreenOffersTheServersUpdate() throws Exception {
        updateOf("version_code", 2);
        Intent intent = LoggedInFixture.login("alice", "alice-pass");
        int shown = ShadowDialog.getShownDialogs().size();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(LoggedInFixture.await(() -> ShadowDialog.getShownDialogs().size() > shown && dialogText().contains("1.1.0"), 10000));
    }

    // a client below the server's minimum version is refused and offered the upgrade.
    @Test
    public void tooOldClientGetsTheUpgradeHint() throws Exception {
        updateOf("min_version_code", 2);
        LoggedInFixture.startServers();
        AKeyLauncherActivity a = LoggedInFixture.launch();
        LoggedInFixture.typeAndClickLogin(a, "alice", "alice-pass");
        assertTrue(LoggedInFixture.await(() -> dialogText().contains("no longer supported"), 10000));
        assertTrue(dialogText().contains("1.1.0"));
        assertTrue(dialogText().contains(a.getString(R.string.exit)));
        assertEquals(null, LoggedInFixture.awaitMainActivity(500));
    }
}
