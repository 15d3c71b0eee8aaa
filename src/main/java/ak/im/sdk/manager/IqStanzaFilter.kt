/*
 * Stanza filter that accepts only IQ stanzas; a null stanza or any other stanza kind is rejected.
 */
package ak.im.sdk.manager

import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza

 internal object IqStanzaFilter : StanzaFilter {
    override fun accept(stanza: Stanza?): Boolean {
        return stanza is IQ
    }
}
