package ak.im.sdk.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.ui.activity.MainActivity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import java.util.UUID;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher icon shows the unread total of the session list. */
@RunWith(RobolectricTestRunner.class)
public class LauncherBadgeTest {
    /**
     * The application whose Robolectric shadow records every broadcast the app sends; the final
     * assertion reads them from here.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private XMPPTCPConnection dave;

    @After
    public void tearDown() {
        // Both fields stay null when login or setup threw, so each is guarded; pause, stop,
        // destroy follows the order Android uses to tear down a resumed activity.
        if (screen != null) screen.pause().stop().destroy();
        if (dave != null) dave.disconnect();
        LoggedInFixture.logout();
    }

    /**
     * A resolvable activity in a made-up home package; both registrations in the test use this
     * same package name, varying only the class name.
     */
    private static ResolveInfo component(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.home";
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void aFileFromDaveIsCountedOnTheLauncherIcon() throws Exception {
        // The intent returned here is the one MainActivity is started with below.
        Intent main = LoggedInFixture.login("alice", "alice-pass");
        // a home screen that takes badge counts
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), component("Home"));
        // Gives the badge action one matching receiver in the same package as the home activity
        // registered above.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), component("BadgeReceiver"));
        // setup() drives the activity to resumed, so whatever the screen sets up on start is in
        // place before dave sends anything.
        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        dave = LoggedInFixture.peer("dave", "dave-pass", "desk");
        // Addressed to alice's bare JID on the fixture's domain, so the server delivers it to her
        // connected resource.
        Message m = new Message(JidCreate.from("alice@" + LoggedInFixture.servers().domain()), Message.Type.chat);
        // The body describes a 3-byte file named a.txt; the properties below mark it as a control
        // message whose msgtype is file.
        m.setBody("{\"name\":\"a.txt\",\"size\":3}");
        // A fresh random id on every run keeps this message distinct from any stored earlier.
        JivePropertiesManager.addProperty(m, "message.prop.id", UUID.randomUUID().toString());
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.ctrl.msgtype");
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", "file");
        dave.sendStanza(m);
        // Polls for up to 10000 ms. The default of -1 means a broadcast without the extra never
        // matches, and only a count of exactly 1 (the single unread file) passes.
        assertTrue(LoggedInFixture.await(() -> shadowOf(context).getBroadcastIntents().stream().anyMatch(i ->
                "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) && i.getIntExtra("badge_count", -1) == 1), 10000));
    }
}
