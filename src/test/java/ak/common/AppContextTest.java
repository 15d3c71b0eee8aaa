/*
 * Checks that AppContext's send methods broadcast on the process-specific action names and with
 * the expected extras. listen registers one receiver for the given actions that collects every
 * intent into received. Each test then sends, idles the main looper so Robolectric delivers the
 * queued broadcasts, and inspects the collected intents in order.
 */
package ak.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.service.AKCoreService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app-wide broadcasts of AppContext; their action names end with the process id.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    private final List<Intent> received = new ArrayList<>();

    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        // Not exported: the receiver only gets broadcasts from within the app.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void stopServiceBroadcastEndsTheSession() {
        AppConfigManager.getInstance().setUsername("alice");
        AppConfigManager.getInstance().setPassword("pw");
        ServiceController<AKCoreService> service = Robolectric.buildService(AKCoreService.class).create();
        listen(AppConstants.stopServiceAction);
        AppContext.sendStopService(true, true, false);
        // Without idling the looper the broadcast stays queued and received would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConstants.stopServiceAction.endsWith("_" + android.os.Process.myPid()));
        assertEquals(1, received.size());
        // getBooleanExtra defaults to true here, so false proves the extra was sent with the value
        // false.
        assertFalse(received.get(0).getBooleanExtra("stop_service_need_clear_data", true));
        // The stop also clears the stored username and password to empty strings.
        assertEquals("", AppConfigManager.getInstance().getUsername());
        assertEquals("", AppConfigManager.getInstance().getPassword());
        service.destroy();
    }

    @Test
    public void refreshBroadcastsCarryTheirExtras() {
        listen(AppConstants.refreshGroupInfoAction, AppConstants.refreshGroupListAction,
                AppConstants.refreshMsgAction, AppConstants.refreshNoticeAction);
        AppContext.sendRefreshGroupInfoBrocast("g1@im.test");
        // A null group id still sends a broadcast, whose aim_group extra reads back as null.
        AppContext.sendRefreshGroupInfoBrocast(null);
        AppContext.sendRefreshGroupListBrocast();
        AppContext.sendRefreshMsgBroadcast();
        AppContext.sendRefreshNoticeBroadcast();
        shadowOf(Looper.getMainLooper()).idle();
        // Five sends give five intents, received in the order they were sent.
        assertEquals(5, received.size());
        assertEquals("g1@im.test", received.get(0).getStringExtra("aim_group"));
        assertNull(received.get(1).getStringExtra("aim_group"));
        assertEquals(AppConstants.refreshNoticeAction, received.get(4).getAction());
    }
}
