package ak.im.utils;

import org.jivesoftware.smack.packet.Message;

/**
 * A message kept for resending until its receipt arrives.
 */
public class ReliableMessage extends ReliablePacket {

    public ReliableMessage(int maxSendCount, Message packet) {
        super(maxSendCount, packet);
    }

    @Override
    public Message getPacket() {
        return (Message) super.getPacket();
    }
}
