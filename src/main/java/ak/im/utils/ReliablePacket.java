package ak.im.utils;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;

/**
 * A stanza sent until it is answered, at most a given number of further times.
 */
public abstract class ReliablePacket {
    private final int maxSendCount;
    private final Stanza packet;
    private int sendCount;

    protected ReliablePacket(int maxSendCount, Stanza packet) {
        this.maxSendCount = maxSendCount;
        this.packet = packet;
    }

    public Stanza getPacket() {
        return packet;
    }

    /**
     * True once the stanza has been sent again as often as allowed.
     */
    public synchronized boolean isCountEnough() {
        return sendCount >= maxSendCount;
    }

    /**
     * Sends the stanza again and counts the attempt; a failed send still counts.
     */
    public void sendStanza(XMPPConnection connection) {
        synchronized (this) {
            sendCount++;
        }
        try {
            connection.sendStanza(packet);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Logger.w("ReliablePacket", "resend failed, id:" + packet.getStanzaId() + "," + e);
        }
    }
}
