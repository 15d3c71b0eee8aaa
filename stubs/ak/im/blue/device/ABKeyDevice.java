/*
 * Stand-in for the ABKey: the Bluetooth key with a button and its Bluetooth service, a device that
 * can't be had here. A run asks it for what the key would do: it sends the broadcast the key's
 * service sends (key pressed, disconnected, ...), and it takes and keeps the commands the app
 * writes to the key.
 */
package ak.im.blue.device;

import ak.common.AppConstants;
import ak.im.blue.activity.ABKeyKeyInputActivity;
import app.im.module.BaseABKey;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;

public class ABKeyDevice {
    private final Context context;
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    public ABKeyDevice(Context context) {
        this.context = context;
    }

    /**
     * Links key to this device: what the app sends to the key arrives here.
     */
    public void connect(BaseABKey key) {
        key.attach(commands);
    }

    /**
     * The bytes of all commands written to the key so far.
     */
    public byte[] getReceivedCommands() {
        return commands.toByteArray();
    }

    /**
     * The button pressed; ordered, so the screen waiting for it may keep it from others.
     */
    public void pressKey() {
        context.sendOrderedBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_KEY_DOWN), null);
    }

    public void disconnect(BaseABKey key) {
        key.detach();
        context.sendBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_STATE_DISCONNECT));
    }

    public void failReconnection() {
        context.sendBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_ABKEY_RECONNECTION_EXCEPTION));
    }

    /**
     * The key was not found by the scan.
     */
    public void notFound() {
        context.sendBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_STATE_NOSCANTO));
    }

    public void bluetoothClosed() {
        context.sendBroadcast(new Intent(AppConstants.abkeyBluetoothCloseAction));
    }
}
