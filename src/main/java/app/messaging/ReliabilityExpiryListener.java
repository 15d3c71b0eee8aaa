package app.messaging;

import ak.im.utils.ExpiryListener;
import ak.im.utils.PacketEvent;

/**
 * Hands a tracked stanza whose wait for a receipt ran out back to the reliability manager, which
 * resends it or gives up on it.
 */
class ReliabilityExpiryListener implements ExpiryListener {
    final MessageReliabilityManager manager;

    ReliabilityExpiryListener(MessageReliabilityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onExpired(PacketEvent event) {
        manager.ifPacketIN(event);
    }
}
