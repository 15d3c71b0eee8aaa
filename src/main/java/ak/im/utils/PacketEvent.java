package ak.im.utils;

import org.jivesoftware.smack.packet.Stanza;

/**
 * A tracked stanza whose wait for an answer ran out, with the key it was tracked under.
 */
public class PacketEvent {
    private final String id;
    private final Stanza stanza;

    public PacketEvent(String id, Stanza stanza) {
        this.id = id;
        this.stanza = stanza;
    }

    public String getId() {
        return id;
    }

    public Stanza getStanza() {
        return stanza;
    }
}
