/*
 * Carries a group member presence item together with two version codes, and parses the muc#user
 * extension to produce it. Provider.parse walks the extension's children until its end tag,
 * filling a MUCUser with the item, status codes, password and destroy notice. parseItem reads the
 * item's attributes, including the two version codes kept as strings, then its actor and reason
 * children. The standard fields of the resulting VersionedMucItem go on to MUCItem.
 */
package im.smack

import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.ParserUtils
import org.jivesoftware.smackx.muc.MUCAffiliation
import org.jivesoftware.smackx.muc.MUCRole
import org.jivesoftware.smackx.muc.packet.Destroy
import org.jivesoftware.smackx.muc.packet.MUCItem
import org.jivesoftware.smackx.muc.packet.MUCUser
import org.jivesoftware.smackx.muc.provider.MUCParserUtils
import org.jxmpp.jid.Jid
import org.jxmpp.jid.parts.Resourcepart
import org.xmlpull.v1.XmlPullParser

/**
 * The item of a group member presence, with the group's version code and the group list's version
 * code that the server adds as the item's "versioncode" and "mucroomlistversioncode" attributes.
 */
class VersionedMucItem(
    affiliation: MUCAffiliation?, role: MUCRole?, actor: Jid?, reason: String?, jid: Jid?,
    nick: Resourcepart?, actorNick: Resourcepart?,
    val versionCode: String?, val mucRoomListVersionCode: String?
) : MUCItem(affiliation, role, actor, reason, jid, nick, actorNick) {

    /**
     * Reads the muc#user element of presences in place of Smack's own provider, so that its item
     * is a VersionedMucItem. Status codes, the password and a destroy notice are kept as well.
     */
    class Provider : ExtensionElementProvider<MUCUser>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): MUCUser {
            val mucUser = MUCUser()
            // Stops only at the end tag at initialDepth, the extension's own closing tag; end tags
            // of nested children are deeper and are passed over, and unknown children are skipped.
            while (true) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        // Only one item is kept; a later item element would replace the earlier
                        // one.
                        MUCItem.ELEMENT -> mucUser.item = parseItem(parser)
                        MUCUser.Status.ELEMENT -> mucUser.addStatusCode(MUCUser.Status.create(parser.getAttributeValue("", "code")))
                        "password" -> mucUser.password = parser.nextText()
                        Destroy.ELEMENT -> mucUser.destroy = MUCParserUtils.parseDestroy(parser)
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.depth == initialDepth) {
                    break
                }
            }
            return mucUser
        }

        private fun parseItem(parser: XmlPullParser): VersionedMucItem {
            // Saved before reading children, so the loop below ends at this item's own end tag and
            // not at an actor or reason end tag.
            val itemDepth = parser.depth
            val affiliation = MUCAffiliation.fromString(parser.getAttributeValue("", "affiliation"))
            val role = MUCRole.fromString(parser.getAttributeValue("", "role"))
            val jid = ParserUtils.getJidAttribute(parser)
            val nick = ParserUtils.getResourcepartAttribute(parser, "nick")
            // Both version codes stay null when the server leaves the attribute out.
            val versionCode = parser.getAttributeValue("", "versioncode")
            val listVersionCode = parser.getAttributeValue("", "mucroomlistversioncode")
            var actor: Jid? = null
            var actorNick: Resourcepart? = null
            var reason: String? = null
            while (true) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "actor" -> {
                            // The actor element carries the actor's JID and nick as attributes,
                            // not as text.
                            actor = ParserUtils.getJidAttribute(parser)
                            actorNick = ParserUtils.getResourcepartAttribute(parser, "nick")
                        }
                        "reason" -> reason = parser.nextText()
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.depth == itemDepth) {
                    break
                }
            }
            return VersionedMucItem(affiliation, role, actor, reason, jid, nick, actorNick, versionCode, listVersionCode)
        }
    }
}
