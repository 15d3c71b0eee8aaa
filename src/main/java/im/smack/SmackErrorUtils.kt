package im.smack

import org.jivesoftware.smack.util.PacketParserUtils
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the server's explanation out of an error element.
 */
object SmackErrorUtils {

    /**
     * The text of the stanza-error "text" child of errorXml (the server puts a JSON object with
     * return_code and description there); null when the error carries no text.
     */
    @JvmStatic
    fun parseErrorText(errorXml: String): String? {
        val parser = PacketParserUtils.getParserFor(errorXml)
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> if (parser.name == "text") {
                    return parser.nextText()
                }
                XmlPullParser.END_DOCUMENT -> return null
            }
        }
    }
}
