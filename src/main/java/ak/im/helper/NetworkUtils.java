package ak.im.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ak.common.AppContext;

/**
 * The device's network state.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Whether the device has a connected network (Wi-Fi, mobile, ...); says nothing about the
     * app's servers being reachable.
     */
    public static boolean isNetWorkAvailableInPhysical() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
