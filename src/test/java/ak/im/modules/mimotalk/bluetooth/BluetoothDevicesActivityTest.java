/*
 * Drives the real login and main screen under Robolectric to reach the Bluetooth devices screen,
 * then checks what linking each paired device does. openDevices logs bob in, grants the Bluetooth
 * and storage permissions, bonds the key and terminal addresses on the shadow adapter, opens
 * MainActivity and follows the intent its side menu entry starts. Every screen opened through open
 * is kept in screens so tearDown can destroy it. tearDown then detaches any key still held under
 * KEY, turns the satellite mode flag off and logs out, so state kept in the static managers does
 * not carry into the next test.
 */
package ak.im.modules.mimotalk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.LoggedInFixture;
import ak.im.R;
import ak.im.blue.activity.ABKeyKeyInputActivity;
import ak.im.blue.activity.ABKeyUpdateHintActivity;
import ak.im.modules.mimotalk.MimoTalkManager;
import ak.im.modules.mimotalk.MimotalkHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.ui.activity.MainActivity;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.im.module.ABKey;
import app.im.module.BaseABKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The devices screen of the side menu's satellite entry, the ABKey bound to bob (seed)
 * linked through it, its update hint, and the key's button confirming the security mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesActivityTest {
    /**
     * Address the shadow adapter reports as bonded; the key tests link it, and tearDown looks it
     * up in AKeyManager to detach it.
     */
    private static final String KEY = "00:11:22:33:AA:BB";
    private static final String TERMINAL = "66:77:88:99:AA:01";
    /**
     * Controllers of the activities opened through open, in opening order; tearDown destroys each
     * of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by openDevices and kept after the devices screen opens, because the security mode test
     * uses the key button on the main screen.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.destroy();
        BaseABKey key = AKeyManager.getInstance().getAKey(KEY);
        // A test that never linked the key leaves nothing under KEY, so only a key that is found
        // is detached.
        if (key != null) key.detach();
        // The flag is static and the terminal test leaves it on, so it is reset here for the next
        // test.
        MimotalkHelper.setBDSMode(false);
        LoggedInFixture.logout();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, postCreate, resume and visible, so the
        // returned activity is already on screen.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Logs bob in and opens the devices screen from the side menu, with a key and a terminal paired. */
    private BluetoothDevicesActivity openDevices() throws Exception {
        Intent start = LoggedInFixture.login("bob", "bob-pass");
        // Granted before MainActivity starts, so every screen opened later already holds these
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Both addresses are bonded before any screen opens, so the devices list can show each of
        // them as a row.
        shadowOf(bt).setBondedDevices(Set.of(bt.getRemoteDevice(KEY), bt.getRemoteDevice(TERMINAL)));
        main = open(MainActivity.class, start);
        // the side menu is built 500 ms after the first resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View entry = main.findViewById(R.id.tvVipSatellite);
        // Fails here with a clear message if the entry is hidden for bob, instead of later at the
        // click.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        // Under Robolectric the click only records the intent, so it is opened by hand to reach
        // the devices screen.
        return open(BluetoothDevicesActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The device's row, laid out, or null. */
    private static View row(BluetoothDevicesActivity a, String address) {
        RecyclerView list = a.findViewById(R.id.devicesRV);
        // A RecyclerView only creates its child rows during layout, so it is measured and laid out
        // at a fixed 480 by 800 on every call; this also picks up rows added since the last call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Device rows carry their BluetoothDevice as tag; the discovery row has no tag and is
            // skipped.
            Object tag = list.getChildAt(i).getTag();
            if (tag != null && ((BluetoothDevice) tag).getAddress().equals(address)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the device's row and gives it back once it shows connected. */
    private static View tap(BluetoothDevicesActivity a, String address) {
        // Rows can appear after the screen opens, so the lookup is polled for up to 5000 ms before
        // the click.
        assertTrue(LoggedInFixture.await(() -> row(a, address) != null, 5000));
        row(a, address).performClick();
        // Connecting also finishes later, and the connected icon turning visible is the signal
        // that it is done.
        assertTrue(LoggedInFixture.await(() -> row(a, address).findViewById(R.id.mIVConnected).getVisibility() == View.VISIBLE, 5000));
        // Looked up again because a new layout pass may have bound the device to a different child
        // view.
        return row(a, address);
    }

    @Test
    public void theSatelliteTerminalIsLinked() throws Exception {
        BluetoothDevicesActivity devices = openDevices();
        View row = tap(devices, TERMINAL);
        // The connected device's name takes the green colour that the adapter test also checks.
        assertEquals(devices.getColor(R.color.green_68), ((TextView) row.findViewById(R.id.mDeviceName)).getCurrentTextColor());
        assertTrue(MimoTalkManager.obtainInstance().isSatelliteConnected());
        assertTrue(MimotalkHelper.isBDSMode());
    }

    @Test
    public void aLinkedKeyShowsTheUpdateHint() throws Exception {
        BluetoothDevicesActivity devices = openDevices();
        tap(devices, KEY);
        assertTrue(AKeyManager.getInstance().getWorkingAKey() instanceof ABKey);
        // Linking the key makes the devices screen start the update hint screen; the shadow only
        // records that intent.
        Intent hint = shadowOf(devices).getNextStartedActivity();
        assertEquals(ABKeyUpdateHintActivity.class.getName(), hint.getComponent().getClassName());
        ABKeyUpdateHintActivity h = open(ABKeyUpdateHintActivity.class, hint);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(h.getString(R.string.abkey_update_success), shadowOf(dialog).getMessage().toString());
        // The positive button's handler runs through the main looper, which is drained before
        // checking that the hint screen is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.isFinishing());
    }

    @Test
    public void theKeysButtonSwitchesTheSecurityModeOn() throws Exception {
        tap(openDevices(), KEY);
        // the main screen switches the mode on by itself at its start
        View aKeyButton = main.findViewById(R.id.aukey_online_img);
        assertTrue(LoggedInFixture.await(AKeyManager::isSecurity, 5000));
        aKeyButton.performClick();
        // While the mode is on, one click switches it off without asking for anything.
        assertTrue(LoggedInFixture.await(() -> !AKeyManager.isSecurity(), 5000));

        // Switching it back on instead starts ABKeyKeyInputActivity for a result, to wait for the
        // key's button.
        aKeyButton.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ABKeyKeyInputActivity.class.getName(), asked.intent.getComponent().getClassName());
        ABKeyKeyInputActivity input = open(ABKeyKeyInputActivity.class, asked.intent);
        // the key's button: its service's ordered broadcast
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_KEY_DOWN), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The input screen answers the broadcast by setting RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // Robolectric does not return results to the caller by itself, so the input's result is
        // handed to main, which then turns the mode on.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        assertTrue(AKeyManager.isSecurity());
    }
}
