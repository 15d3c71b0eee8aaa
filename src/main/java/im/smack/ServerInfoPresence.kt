/*
 * Carries a server presence message as an XMPP extension element x in the otherserverinfo
 * namespace. Provider reads the element's text, decodes it from Base64 and parses it into a
 * ServerPresenceMessage. toXML writes only a readable form of that message, not the Base64 text
 * that Provider reads.
 */
package im.smack

import com.asim.protobuf.Akeychat
import app.comm.Base64Util
import ak.im.utils.Logger
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class ServerInfoPresence : ExtensionElement {
    var message: Akeychat.ServerPresenceMessage? = null
        private set

    constructor()

    override fun toXML(): String {
        val sb = StringBuilder()
        sb.append("<").append(elementName).append(" xmlns=\"").append(namespace).append("\">")
        if (message != null) {
            sb.append("type:" + (message!!.toString()))
        } else {
            // With no message, the object's own string form is written instead, so the element
            // always has content.
            sb.append("packet hash:" + this)
        }

        sb.append("</").append(elementName).append(">")
        return sb.toString()
    }

    override fun getElementName(): String {
        return "x"
    }

    override fun getNamespace(): String {
        return "http://akey.im/protocol/xmpp/iq/otherserverinfo"
    }

    class Provider : ExtensionElementProvider<ServerInfoPresence>() {
        @Throws(Exception::class)
        private fun parseMessage(text: String): Akeychat.ServerPresenceMessage? {
            var result: Akeychat.ServerPresenceMessage? = null
            try {
                result = Akeychat.ServerPresenceMessage.parseFrom(Base64Util.decode(text))
            } catch (e: Exception) {
                Logger.w(TAG, "parse result exception:" + e.message)
            }

            return result
        }


        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, i: Int): ServerInfoPresence {
            val ub = ServerInfoPresence()

            var finishParse = false
            // Reads events after the start tag until an end tag named x is reached.
            while (!finishParse) {
                try {
                    val eventType = parser.next()
                    val name = parser.name
                    if (eventType == XmlPullParser.TEXT) {
                        // Every text event replaces message, so the last text node before the
                        // closing tag wins.
                        ub.message = parseMessage(parser.text)
                    } else if (eventType == XmlPullParser.END_TAG && name == "x") {
                        //末尾
                        finishParse = true
                    }
                } catch (e: Exception) {
                    Logger.w(TAG, "parse excp")
                    e.printStackTrace()
                    // A parser error ends the loop and returns whatever was read so far.
                    break
                }

            }
            return ub
        }

    }

    companion object {
        private var TAG = "ServerInfoPresence"
    }


}
