package ak.event;

import org.jxmpp.jid.BareJid;

/**
 * The online resources of jid changed.
 */
public class PresenceChangedEvent {
    public final BareJid jid;

    public PresenceChangedEvent(BareJid jid) {
        this.jid = jid;
    }
}
