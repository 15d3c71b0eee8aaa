/*
 * Checks how BadgeManager passes the unread total of alice's sessions to the launcher. setUp logs
 * alice in and has the peer bob send two chat messages, waiting for each stanza id to arrive, so
 * the unread total is 2 before any test starts. The first test registers a home activity and a
 * badge receiver in the shadow package manager and reads the counts from the badge broadcasts the
 * application sent. The second test sets the manufacturer to Xiaomi and follows the badge through
 * notification id 2.
 */
package ak.im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.application.AKApplication;
import ak.im.LoggedInFixture;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The unread badge on the launcher icon: the unread total of alice's sessions (bob sent 2). */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
        XMPPTCPConnection bob = LoggedInFixture.peer("bob");
        for (int i = 0; i < 2; i++) {
            Message m = LoggedInFixture.message(LoggedInFixture.ALICE, Message.Type.chat, null, "unread " + i);
            bob.sendStanza(m);
            // Each message is confirmed received before the next one is sent, so both are counted
            // before any test runs.
            LoggedInFixture.awaitReceived(m.getStanzaId());
        }
    }

    @After
    public void tearDown() {
        // isActivityRunning is static and the first test sets it, so it is reset for the tests
        // that follow.
        AKApplication.isActivityRunning = false;
        LoggedInFixture.logout();
    }

    private static ResolveInfo component(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        return info;
    }

    /** The counts the launcher was sent. */
    private int[] badgeCounts() {
        // Every broadcast the application sent stays recorded, so the array grows by one for each
        // update; a broadcast without the extra reads as -1.
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .mapToInt(i -> i.getIntExtra("badge_count", -1)).toArray();
    }

    @Test
    public void launcherGetsTheUnreadTotalWhileTheAppIsOnScreen() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The shadow package manager resolves nothing by default, so a home activity and a badge
        // receiver are registered under one package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, component("com.example.home", "Home"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"),
                component("com.example.home", "BadgeReceiver"));
        // While an activity is running, the badge carries the unread total, 2.
        AKApplication.isActivityRunning = true;
        BadgeManager.getSingleton().updateBadge(context, null);
        // The broadcast is sent later, so the test waits up to 5000 ms for it to be recorded.
        assertTrue(LoggedInFixture.await(() -> badgeCounts().length == 1, 5000));
        assertEquals(2, badgeCounts()[0]);
        // Once no activity is running, the next update sends 0 instead of the total.
        AKApplication.isActivityRunning = false;
        BadgeManager.getSingleton().updateBadge(context, null);
        assertTrue(LoggedInFixture.await(() -> badgeCounts().length == 2, 5000));
        assertEquals(0, badgeCounts()[1]);
    }

    @Test
    public void onXiaomiTheBadgeTravelsWithNotificationTwoAndClearingCancelsIt() {
        ShadowBuild.setManufacturer("Xiaomi");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context, "messages").setContentTitle("new messages").build();
        BadgeManager.getSingleton().updateBadge(context, notification);
        // On this manufacturer the update posts the given notification under id 2.
        assertTrue(LoggedInFixture.await(() -> shadowOf(nm).getNotification(2) != null, 5000));
        BadgeManager.getSingleton().clearBadge(context);
        // clearBadge cancels it straight away, so no wait is needed before this check.
        assertNull(shadowOf(nm).getNotification(2));
    }
}
