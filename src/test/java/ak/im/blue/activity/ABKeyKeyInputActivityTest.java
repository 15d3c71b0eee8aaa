/*
 * Tests the screen that waits for a press on the Bluetooth key bound to alice, with the test
 * sending the broadcasts the key's service would. Each test opens the screen through
 * startABKeyKeyInputActiviy from a plain caller with request code 7. It then drives the screen by
 * a key-down broadcast, countdown signals, back, trouble broadcasts or an unbound key, and checks
 * the result code and extras. Bytes written to the key collect in sent. Every opened screen is
 * kept in screens, so @After can destroy it before the key is detached.
 */
package ak.im.blue.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.AppConstants;
import ak.common.IdRes2;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.ThreadSyncUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import app.im.module.ABKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Confirming with the button of the Bluetooth key (the test sends what the key's service
 * would).
 */
@RunWith(RobolectricTestRunner.class)
public class ABKeyKeyInputActivityTest {
    /**
     * The key's address is the user's binding ID and the address the key is looked up by, and it
     * is expected back as the "abkey_key" extra.
     */
    private static final String PATH = "00:11:22:33:AA:BB";
    private Context app;
    private ABKey key;
    // what the app wrote to the key
    private final java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void bindKey() {
        app = RuntimeEnvironment.getApplication();
        AppConfigManager.getInstance().setUsername("alice");
        UserManager.getInstance().getUserMe().setBindingID(PATH);
        // The username and binding are set before the keys are loaded, and only then is the key
        // for PATH fetched and cast to ABKey.
        AKeyManager.getInstance().syncEndLoadAkey();
        key = (ABKey) AKeyManager.getInstance().getAKey(PATH);
        // From here on, what the app writes to the key lands in sent.
        key.attach(sent);
    }

    @After
    public void closeScreens() {
        // ends the countdown and ping threads and unregisters the receivers
        for (ActivityController<?> c : screens) c.destroy();
        key.detach();
    }

    /** Started as the app does, from a screen asking for request code 7. */
    private ActivityController<ABKeyKeyInputActivity> start(ABKey k) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ABKeyKeyInputActivity.startABKeyKeyInputActiviy(from, 7, "pc-1", k);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        ActivityController<ABKeyKeyInputActivity> c = Robolectric.buildActivity(ABKeyKeyInputActivity.class, started.intent).setup();
        screens.add(c);
        return c;
    }

    /**
     * Runs step, sleeps 10 ms and idles the main looper until done holds or the uptime clock
     * passes 5000 ms past the start; the final assert fails on time-out.
     */
    private static void await(BooleanSupplier done, Runnable step) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 5000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            if (step != null) step.run();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void keyPressReturnsOkAndKeepsThePressFromOthers() throws Exception {
        List<String> others = new ArrayList<>();
        IntentFilter low = new IntentFilter(ABKeyKeyInputActivity.ACTION_KEY_DOWN);
        low.setPriority(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                others.add(intent.getAction());
            }
        }, low, Context.RECEIVER_NOT_EXPORTED);
        ABKeyKeyInputActivity activity = start(key).get();
        // the screen pings the key: low-battery limit 10
        await(() -> sent.size() >= 2, null);
        // Only the first two bytes written are compared.
        assertArrayEquals(new byte[]{0x21, 10}, java.util.Arrays.copyOf(sent.toByteArray(), 2));

        // the key's button: its service's ordered broadcast
        app.sendOrderedBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_KEY_DOWN), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PATH, result.getStringExtra("abkey_key"));
        assertEquals("pc-1", result.getStringExtra("passcode"));
        assertTrue(others.isEmpty());
    }

    @Test
    public void countdownRunsOutAndCancels() throws Exception {
        ABKeyKeyInputActivity activity = start(key).get();
        TextView text = activity.findViewById(IdRes2.key_countdown_name);
        List<String> shown = new ArrayList<>();
        // each signal ends one second of the countdown early
        await(activity::isFinishing, () -> {
            ThreadSyncUtils.notifyThread(activity.lock, activity.condition);
            String t = text.getText().toString();
            // A text is added only when it differs from the last one recorded, so shown lists each
            // countdown value once, in order.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(t)) shown.add(t);
        });
        assertTrue(shown.toString(), shown.contains("5"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void backAndKeyTroubleCancel() {
        ABKeyKeyInputActivity activity = start(key).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // what the key's service sends: disconnected, reconnection failed, not found, Bluetooth off
        String[] troubles = {ABKeyKeyInputActivity.ACTION_STATE_DISCONNECT, ABKeyKeyInputActivity.ACTION_ABKEY_RECONNECTION_EXCEPTION,
                ABKeyKeyInputActivity.ACTION_STATE_NOSCANTO, AppConstants.abkeyBluetoothCloseAction};
        for (String trouble : troubles) {
            // Each trouble opens a new screen, which start adds to screens so it is destroyed
            // after the test.
            activity = start(key).get();
            app.sendBroadcast(new Intent(trouble));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertEquals(PATH, shadowOf(activity).getResultIntent().getStringExtra("abkey_key"));
        }
    }

    @Test
    public void unknownKeyEndsAtOnce() {
        ABKeyKeyInputActivity activity = start(new ABKey("FF:FF:FF:FF:FF:FF")).get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
