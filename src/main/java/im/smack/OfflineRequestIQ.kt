/*
 * Builds a set request carrying one operation name in a Base64-encoded protobuf
 * OfflineMessageRequest. Unlike the other queries here it keeps no decoded response: parseResults
 * only decodes the reply and logs its return code. A sender therefore gets nothing from the object
 * beyond the raw result text.
 */
package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Tells the server what to do with the messages it stored while this client was offline; "add"
 * asks it to deliver them now that the client is online again.
 */
class OfflineRequestIQ : AKIQ {
    private var isSend = false
    private var operate: String? = null
    private var result: String? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    /**
     * The type is set because the request carries an operation for the server to carry out, not a
     * lookup.
     */
    constructor(operate: String) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.set
        isSend = true
        this.operate = operate
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's start tag before the payload is appended.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.OfflineMessageRequest.newBuilder()
            builder.operate = operate
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    /**
     * The decoded response is logged and then dropped. A reply that fails to decode is logged as a
     * warning, and result keeps the raw text.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            val response = Akeychat.OfflineMessageResponse.parseFrom(Base64Util.decode(result))
            Logger.i(TAG, "offline request result:" + response.result.returnCode)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<OfflineRequestIQ>() {
        override fun iQInstance(): OfflineRequestIQ {
            return OfflineRequestIQ()
        }
    }

    companion object {
        const val ELEMENT = "offlinemessage"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/offlinemessage"
        private const val TAG = "OfflineRequestIQ"
    }
}
