/*
 * Stand-in for the ABKey: the Bluetooth key with a button and its Bluetooth service, a device that
 * can't be had here. The key manager links a bound key through it (the commands the app writes to
 * the key are taken and kept here).
 */
package ak.im.blue.device;

import app.im.module.BaseABKey;

import java.io.ByteArrayOutputStream;

public class ABKeyDevice {
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    /**
     * Links key to this device: what the app sends to the key arrives here.
     */
    public void connect(BaseABKey key) {
        key.attach(commands);
    }
}
