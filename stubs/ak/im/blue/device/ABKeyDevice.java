/*
 * Stand-in for the ABKey: the Bluetooth key with a button and its Bluetooth service, a device that
 * can't be had here. The key manager links a bound key through it (the commands the app writes to
 * the key are taken and kept here); a run presses the key's button through it, which sends the
 * broadcast the key's service sends.
 */
package ak.im.blue.device;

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
     * The button pressed; ordered, so the screen waiting for it may keep it from others.
     */
    public void pressKey() {
        context.sendOrderedBroadcast(new Intent(ABKeyKeyInputActivity.ACTION_KEY_DOWN), null);
    }
}
