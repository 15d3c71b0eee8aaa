/*
 * Sends a get query naming one chat session in a Base64-encoded protobuf
 * GetSeaweedfsCapacityRequest and keeps the decoded GetSeaweedfsCapacityResponse for getmResponse.
 * The sending constructor marks the instance as a request. The Provider's empty instance takes the
 * reply, which parseResults decodes from the element text.
 */
package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Queries the used and the maximum capacity of the cloud file store of one chat session.
 */
class SeaweedCapacityIQ : AKIQ {
    private var isSend = false
    private var sessionId: String? = null
    private var result: String? = null
    private var response: Akeychat.GetSeaweedfsCapacityResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(sessionId: String) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        isSend = true
        this.sessionId = sessionId
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's start tag so that req or result is written inside the
        // element.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.GetSeaweedfsCapacityRequest.newBuilder()
            builder.sessionId = sessionId
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            // On a reply instance only the received text is written back, not a re-encoded
            // response.
            xml.optElement("result", result)
        }
        return xml
    }

    fun getmResponse(): Akeychat.GetSeaweedfsCapacityResponse? {
        return response
    }

    /**
     * An unreadable reply is logged and leaves response null. getmResponse then returns null, and
     * callers must check for it.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.GetSeaweedfsCapacityResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<SeaweedCapacityIQ>() {
        override fun iQInstance(): SeaweedCapacityIQ {
            return SeaweedCapacityIQ()
        }
    }

    companion object {
        const val ELEMENT = "seaweedfscapacity"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/seaweedfscapacity"
        private const val TAG = "SeaweedCapacityIQ"
    }
}
