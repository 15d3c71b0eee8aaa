package ak.im.utils;

/**
 * Told when an entry of an ExpiringMap has stayed its time without being put again.
 */
public interface ExpiryListener {
    void onExpired(PacketEvent event);
}
