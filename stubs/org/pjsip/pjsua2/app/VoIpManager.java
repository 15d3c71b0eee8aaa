package org.pjsip.pjsua2.app;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.CallManager;
import ak.im.utils.Logger;
import app.im.module.ServerConfig;
import app.im.module.User;

import android.text.TextUtils;

/**
 * Stand-in for the app's VoIP manager of the pjsip SDK, a device/VoIP library that can't be had
 * here: no SIP stack runs. It answers what the server configuration offers and keeps the call
 * state of CallManager in step.
 */
public class VoIpManager {
    private static final String TAG = "VoIpManager";

    private static volatile boolean isWantLogout = false;

    private VoIpManager() {
    }

    private static class InstanceHolder {
        static final VoIpManager INSTANCE = new VoIpManager();
    }

    public static VoIpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set before logging out so that the SIP account is not registered again.
     */
    public static void setIsWantLogout(boolean wantLogout) {
        isWantLogout = wantLogout;
    }

    /**
     * Video calls through the MCU: the server offers them and names the MCU.
     */
    public boolean isSupportVideoMcu() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        return server != null && server.isVideoMcu() && !TextUtils.isEmpty(server.getMcuIP());
    }

    /**
     * The server names a three-tee video server.
     */
    public boolean isThreeTeeVideoServer() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        return server != null && !TextUtils.isEmpty(server.getThreeTeeIP());
    }

    /**
     * A deleted user can't stay on a call: the call with them ends.
     */
    public void handleUserDelete(User user) {
        if (user == null) return;
        User current = CallManager.getInstance().getmCurrentCallUser();
        if (current != null && TextUtils.equals(current.getName(), user.getName())) {
            Logger.i(TAG, "end the call with deleted user " + user.getName());
            CallManager.getInstance().setmCurrentCallUser(null);
        }
    }
}
