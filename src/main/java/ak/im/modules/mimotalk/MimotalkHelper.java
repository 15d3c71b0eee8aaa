package ak.im.modules.mimotalk;

import ak.group.event.SatelliteConnectEvent;
import ak.group.event.SatelliteDisconnectEvent;
import ak.im.utils.EventBusHelper;

/**
 * BDS (BeiDou satellite) mode: on while the satellite device is connected. The code that connects
 * or loses the device sets it here, which also tells the screens through the event bus.
 */
public final class MimotalkHelper {
    private static volatile boolean bdsMode;

    private MimotalkHelper() {
    }

    public static boolean isBDSMode() {
        return bdsMode;
    }

    public static void setBDSMode(boolean on) {
        if (bdsMode == on) {
            return;
        }
        bdsMode = on;
        EventBusHelper.sendEvent(on ? new SatelliteConnectEvent() : new SatelliteDisconnectEvent());
    }
}
