package ak.im.utils;

import org.jivesoftware.smack.packet.Presence;

/**
 * A presence kept for resending until the server confirms it.
 */
public class ReliablePresence extends ReliablePacket {

    public ReliablePresence(int maxSendCount, Presence packet) {
        super(maxSendCount, packet);
    }

    @Override
    public Presence getPacket() {
        return (Presence) super.getPacket();
    }
}
