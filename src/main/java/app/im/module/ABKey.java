package app.im.module;

/**
 * The ABKey: a Bluetooth key with a button and a battery.
 */
public class ABKey extends BaseABKey {
    /**
     * Command code: set the battery level (percent) under which the key warns.
     */
    private static final byte CMD_LOW_BATTERY_LIMIT = 0x21;

    public ABKey(String path) {
        super(path);
    }

    /**
     * Also serves as a ping of the key's MCU.
     */
    public void setLowBatteryWarningLimit(int percent) throws NotAccessException {
        send(new byte[]{CMD_LOW_BATTERY_LIMIT, (byte) percent});
    }
}
