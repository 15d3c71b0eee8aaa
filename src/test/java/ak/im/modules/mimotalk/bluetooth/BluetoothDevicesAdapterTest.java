/*
 * Exercises BluetoothDevicesAdapter on a plain RecyclerView inside a bare activity, along with the
 * RxBluetooth client connect helper. The adapter test inserts devices, marks one connected and
 * then disconnected, clicks rows and clears the data. It checks each step through row, which
 * drains the main looper and lays out the list so view holders exist for the positions it asks
 * for.
 */
package ak.im.modules.mimotalk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.github.ivbaranov.rxbluetooth.RxBluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list of Bluetooth devices, the connected one in green with its icon, and the
 * "find more devices" row last.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesAdapterTest {
    /**
     * Set by the adapter test before row is first called; row reads it.
     */
    private RecyclerView list;

    private View row(int position) {
        // Runs queued main-thread work before the layout, so the pending adapter changes are
        // applied first.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Gets the row by adapter position rather than by child index, so it does not depend on
        // the order of the child views.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView name(View row) {
        return row.findViewById(R.id.mDeviceName);
    }

    @Test
    public void devicesAreListedAndTheConnectedOneIsMarked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothDevicesAdapter adapter = new BluetoothDevicesAdapter(activity);
        List<Object> clicked = new ArrayList<>();
        // Device rows report their tag, which is the device, and the discovery row reports a
        // marker string, so the click order can be checked as one list.
        adapter.setDeviceOnClickListener(v -> clicked.add(v.getTag()));
        adapter.setDiscoveryOnClickListener(v -> clicked.add("discover"));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice radio = bt.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(radio).setName("Radio");
        BluetoothDevice unnamed = bt.getRemoteDevice("66:77:88:99:AA:BB");
        adapter.insertOneItem(radio);
        adapter.insertOneItem(unnamed);
        adapter.insertOneItem(radio);
        // Three items are the two distinct devices and the discovery row: the second insert of
        // radio adds nothing.
        assertEquals(3, adapter.getItemCount());
        assertEquals("Radio", name(row(0)).getText().toString());
        // A device with no name shows its address instead.
        assertEquals("66:77:88:99:AA:BB", name(row(1)).getText().toString());
        assertEquals(activity.getString(R.string.find_more_bluetooth_device), name(row(2)).getText().toString());

        int green = ContextCompat.getColor(activity, R.color.green_68);
        int gray = ContextCompat.getColor(activity, R.color.gray_99);
        // Only the matching row turns green and shows the connected icon; row 0 stays gray.
        adapter.setConnectedSuccess(unnamed);
        assertSame(unnamed, adapter.getConnectedDevice());
        assertEquals(green, name(row(1)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.mIVConnected).getVisibility());
        assertEquals(gray, name(row(0)).getCurrentTextColor());

        // a device not in the list changes nothing
        adapter.setConnectedSuccess(bt.getRemoteDevice("00:00:00:00:00:01"));
        assertSame(unnamed, adapter.getConnectedDevice());

        // Disconnecting resets the row to gray and hides the icon.
        adapter.setDisconnectedSuccess();
        assertEquals(gray, name(row(1)).getCurrentTextColor());
        assertEquals(View.GONE, row(1).findViewById(R.id.mIVConnected).getVisibility());

        row(0).performClick();
        row(2).performClick();
        // The two clicks were recorded in order: radio's own string form for the device row, then
        // the marker for the discovery row.
        assertEquals("[" + radio + ", discover]", clicked.toString());
        // The discovery row has no tag, which is how the activity test's row lookup skips it.
        assertNull(row(2).getTag());

        adapter.clearData();
        // clearData removes the devices but keeps the discovery row, leaving a count of 1.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void connectAsClientEmitsTheConnectedSocket() {
        BluetoothDevice radio = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // blockingFirst waits for the first socket emitted by the Observable that
        // connectAsClientFix returns.
        BluetoothSocket socket = BluetoothSocketKtKt.connectAsClientFix(new RxBluetooth(), radio,
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).blockingFirst();
        assertTrue(socket.isConnected());
    }
}
