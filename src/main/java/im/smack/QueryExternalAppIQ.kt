/*
 * Builds and reads the external-applications query. The IQFromTo constructor makes an outgoing get
 * request. The no-argument constructor, used by Provider, makes an empty instance to receive a
 * reply. On send, the child element carries a Base64-encoded protobuf request. On receipt,
 * parseResults stores the raw Base64 text and decodes it into mResponse.
 */
package im.smack

import com.asim.protobuf.Akeychat
import app.comm.Base64Util
import ak.im.utils.Logger
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class QueryExternalAppIQ : AKIQ {
    private var mResult: String? = null
    var mResponse: Akeychat.ExternalApplicationsResponse? = null
    private var isSend: Boolean = false

    constructor() : super("externalapplications", "http://akey.im/protocol/xmpp/iq/externalapplications", null) {
        isSend = false
    }

    constructor(ft: IQFromTo) : super("externalapplications", "http://akey.im/protocol/xmpp/iq/externalapplications", ft) {
        this.type = IQ.Type.get
        isSend = true
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening child tag before any nested element is appended.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.ExternalApplicationsRequest.newBuilder()
            builder.appPlt = Akeychat.AppPlt.Android
            builder.setSupportParallel(true)
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else if (mResult != null) {
            xml.optElement("result", mResult)
        }
        return xml
    }

    @Throws(Exception::class)
    override fun parseResults(parser: XmlPullParser) {
        try {
            // A decode or parse failure is only logged and not rethrown, so mResponse stays null
            // and callers must check it.
            mResult = parser.text
            mResponse = Akeychat.ExternalApplicationsResponse.parseFrom(Base64Util.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("QueryExternalAppIQ", "encounter excp in parse results" + e.message)
        }
    }

    companion object

    class Provider : AbstractIQProvider<QueryExternalAppIQ>() {
        override fun iQInstance(): QueryExternalAppIQ {
            return QueryExternalAppIQ()
        }
    }
}
