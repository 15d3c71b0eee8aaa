package ak.im.sdk.manager;

import ak.common.AppContext;
import ak.group.event.NetChangeEvent;
import ak.im.helper.NetworkUtils;
import ak.im.listener.NetChangedCallback;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its callbacks, and the event bus, when the device's network comes up or goes down. It
 * listens to the system only while a callback is registered.
 */
public class NetworkChangeNotifier {
    private static final String TAG = "NetworkChangeNotifier";

    private final List<NetChangedCallback> callbacks = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;
    private boolean lastAvailable;

    private NetworkChangeNotifier() {
    }

    private static class Holder {
        static final NetworkChangeNotifier INSTANCE = new NetworkChangeNotifier();
    }

    public static NetworkChangeNotifier getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void registerNetChangedCallBack(NetChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (receiver == null) {
            lastAvailable = NetworkUtils.isNetWorkAvailableInPhysical();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onNetworkMaybeChanged();
                }
            };
            AppContext.get().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregisterNetChangedCallBack(NetChangedCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty() && receiver != null) {
            AppContext.get().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Connectivity broadcasts also come for changes that keep the state (and once on
     * registration); only a change between available and unavailable is passed on.
     */
    private void onNetworkMaybeChanged() {
        boolean available = NetworkUtils.isNetWorkAvailableInPhysical();
        synchronized (this) {
            if (available == lastAvailable) {
                return;
            }
            lastAvailable = available;
        }
        Logger.i(TAG, "network available:" + available);
        EventBusHelper.sendEvent(new NetChangeEvent());
        for (NetChangedCallback callback : callbacks) {
            callback.onChange();
        }
    }
}
