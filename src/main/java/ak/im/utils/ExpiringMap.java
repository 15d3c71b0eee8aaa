package ak.im.utils;

import org.jivesoftware.smack.packet.Stanza;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stanzas kept under a key for a given time. Putting a key again restarts its time; when the time
 * runs out the entry is dropped and the listener gets it as a PacketEvent, on the map's own
 * thread.
 *
 * @param <K> key type
 * @param <V> the type the owner declares for its entries; the entries are the stanzas put
 */
public class ExpiringMap<K, V> {
    private final ExpiryListener listener;
    private final Map<K, ScheduledFuture<?>> timers = new ConcurrentHashMap<>();
    private final Map<K, Stanza> entries = new ConcurrentHashMap<>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "expiring-map");
        t.setDaemon(true);
        return t;
    });

    public ExpiringMap(ExpiryListener listener) {
        this.listener = listener;
    }

    public void put(K key, Stanza stanza, long duration, TimeUnit unit) {
        entries.put(key, stanza);
        ScheduledFuture<?> timer = scheduler.schedule(() -> expire(key, stanza), duration, unit);
        ScheduledFuture<?> old = timers.put(key, timer);
        if (old != null) {
            old.cancel(false);
        }
    }

    private void expire(K key, Stanza stanza) {
        // A later put for the key replaced this entry and its timer; that one decides.
        if (!entries.remove(key, stanza)) {
            return;
        }
        timers.remove(key);
        listener.onExpired(new PacketEvent(String.valueOf(key), stanza));
    }
}
