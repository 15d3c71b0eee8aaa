/*
 * Defines an extension element with no content, together with its parser. Serializing it gives
 * only an opening and a closing tag that carry the namespace. Parsing reads no data and only
 * consumes events until this element's own end tag.
 */
package im.smack

import ak.im.utils.Logger
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class DeleteAllMessagePresence : ExtensionElement {

    override fun toXML(): String {
        val xml: String = "<" + elementName + " xmlns=\"" + namespace + "\"></" + elementName + ">"
        return xml
    }

    override fun getElementName(): String {
        return "x"
    }

    override fun getNamespace(): String {
        return "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun"
    }


    class DeleteAllMessagePresenceProvider : ExtensionElementProvider<DeleteAllMessagePresence>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): DeleteAllMessagePresence {
            val deleteallmessage = DeleteAllMessagePresence()
            var done = false
            while (!done) {
                try {
                    val eventType = parser.next()
                    val name = parser.name
                    // The loop stops at the first end tag with this element's name, so nested tags
                    // and text are skipped without being read.
                    if (eventType == XmlPullParser.END_TAG && name == deleteallmessage.elementName) {
                        done = true
                    }
                } catch (e: Exception) {
                    Logger.w(tag, "parse excp")
                    e.printStackTrace()
                    // On a parser error the loop ends and a new element is still returned, so
                    // malformed input does not surface here as an exception.
                    break
                }
            }
            return deleteallmessage
        }
    }

    companion object {
        private const val tag = "DeleteAllMessagePresence"
    }
}
