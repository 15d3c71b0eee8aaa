/*
 * Sends a get query naming one user in a Base64-encoded protobuf request, addressed by the
 * IQFromTo given to the base class, and keeps the decoded reply for getProtoResponse. The Provider
 * creates the empty reply instance and parseResults fills it from the element text. With isSend
 * false, getIQChildElementBuilder writes back only that raw text.
 */
package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Fetches the public end-to-end key bundle of a user.
 */
class QueryKeyBundleStanza : AKIQ {
    private var isSend = false
    private var username: String? = null
    private var result: String? = null
    private var response: Akeychat.FriendE2EKeyBundleQueryResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(username: String, ft: IQFromTo) : super(ELEMENT, NAMESPACE, ft) {
        type = IQ.Type.get
        isSend = true
        this.username = username
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        // Only the sending constructor sets isSend and username, so the request always names the
        // user it was built for.
        if (isSend) {
            val builder = Akeychat.FriendE2EKeyBundleQueryRequest.newBuilder()
            builder.username = username
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    fun getProtoResponse(): Akeychat.FriendE2EKeyBundleQueryResponse? {
        return response
    }

    /**
     * A failure to decode leaves response null, so getProtoResponse returns null for an unreadable
     * reply; the error is only logged.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.FriendE2EKeyBundleQueryResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<QueryKeyBundleStanza>() {
        override fun iQInstance(): QueryKeyBundleStanza {
            return QueryKeyBundleStanza()
        }
    }

    companion object {
        const val ELEMENT = "friende2ekeybundlequery"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/friende2ekeybundlequery"
        private const val TAG = "QueryKeyBundleStanza"
    }
}
