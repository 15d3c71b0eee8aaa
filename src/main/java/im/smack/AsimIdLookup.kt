/*
 * Sends a get query carrying one ID in a Base64-encoded protobuf request and turns the decoded
 * reply into AsimIdAndPhone pairs of user name and ID. The sending constructor sets isSend and the
 * ID. The Provider's empty instance receives the reply, parseResults decodes its text into
 * response, and asimIdAndPhoneNumbers reads the result from there.
 */
package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Looks up the accounts that carry an ID (akeyid).
 */
class AsimIdLookup : AKIQ {
    private var isSend = false
    private var asimId: String? = null
    private var result: String? = null
    private var response: Akeychat.AsimIdLookupResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(asimId: String) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        isSend = true
        this.asimId = asimId
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag, and the req or result element follows inside it.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.AsimIdLookupRequest.newBuilder()
            builder.akeyid = asimId
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    /** The accounts found; null when the reply could not be read. */
    val asimIdAndPhoneNumbers: List<AsimIdAndPhone>?
        get() = response?.infosList?.map { AsimIdAndPhone(it.username, it.akeyid) }

    /**
     * parser.text is the Base64 payload. An exception while decoding or parsing it is caught and
     * logged here and is not passed on to the caller.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.AsimIdLookupResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<AsimIdLookup>() {
        override fun iQInstance(): AsimIdLookup {
            return AsimIdLookup()
        }
    }

    companion object {
        const val ELEMENT = "asimidlookup"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/asimidlookup"
        private const val TAG = "AsimIdLookup"
    }
}
