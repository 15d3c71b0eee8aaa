/*
 * Persists the chosen enterprise's name and server address in private SharedPreferences and
 * mirrors them in a volatile field. The single instance is built on first getInstance. When a
 * saved address exists, it restores it and passes that address to ServerConfig.setDiscoverUrl.
 * setCurrentEnterpriseInfo writes or clears both keys.
 */
package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.im.utils.Logger;
import app.im.module.EnterpriseInfo;
import app.im.module.ServerConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The enterprise the app logs in to, kept across starts. Its server address is the discovery
 * address of the app's server.
 */
public class EnterpriseManager {
    private static final String TAG = "EnterpriseManager";
    private static final String PREF_NAME = "enterprise_pref";
    private static final String KEY_NAME = "enterprise_name";
    private static final String KEY_ADDRESS = "server_address";

    /**
     * volatile, so a value set on one thread is seen by readers on other threads without locking.
     */
    private volatile EnterpriseInfo currentEnterpriseInfo;

    private EnterpriseManager() {
        SharedPreferences sp = getPreferences();
        String address = sp.getString(KEY_ADDRESS, null);
        // A saved entry without an address counts as no enterprise, so a name is never restored on
        // its own.
        if (!TextUtils.isEmpty(address)) {
            EnterpriseInfo info = new EnterpriseInfo();
            info.enterpriseName = sp.getString(KEY_NAME, null);
            info.serverAddress = address;
            currentEnterpriseInfo = info;
            ServerConfig.setDiscoverUrl(address);
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, lazily, on the first getInstance call.
     */
    private static class Holder {
        static final EnterpriseManager INSTANCE = new EnterpriseManager();
    }

    public static EnterpriseManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null until an enterprise is chosen.
     */
    public EnterpriseInfo getCurrentEnterpriseInfo() {
        return currentEnterpriseInfo;
    }

    /**
     * Stores info as the current enterprise; null forgets it.
     */
    void setCurrentEnterpriseInfo(EnterpriseInfo info) {
        currentEnterpriseInfo = info;
        SharedPreferences.Editor editor = getPreferences().edit();
        // An info without an address clears the stored keys, matching the constructor's rule. The
        // in-memory field still keeps info as given.
        if (info == null || TextUtils.isEmpty(info.serverAddress)) {
            editor.remove(KEY_NAME).remove(KEY_ADDRESS);
        } else {
            editor.putString(KEY_NAME, info.enterpriseName).putString(KEY_ADDRESS, info.serverAddress);
        }
        // apply writes asynchronously. The field was updated first, so readers in this process see
        // the new value at once.
        editor.apply();
        Logger.i(TAG, "current enterprise:" + (info == null ? null : info.serverAddress));
    }

    private SharedPreferences getPreferences() {
        return AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
