/*
 * Builds and reads the query for other servers' status. The IQFromTo constructor makes an outgoing
 * get request, and the no-argument constructor, used by Provider, makes an empty instance for a
 * reply. parseResults keeps the raw text and, unless the IQ is an error, decodes it from Base64
 * into an OtherServersStatusResponse.
 */
package im.smack

import com.asim.protobuf.Akeychat
import app.comm.Base64Util
import ak.im.utils.Logger
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class RemoteServerStatusIQ : AKIQ {
    private var mResult: String? = null
    var mResponse: Akeychat.OtherServersStatusResponse? = null
    private var isSend: Boolean = false

    constructor() : super("getotherserverstatus", "http://akey.im/protocol/xmpp/iq/getotherserverstatus", null) {
        isSend = false
    }

    constructor(ft: IQFromTo) : super("getotherserverstatus", "http://akey.im/protocol/xmpp/iq/getotherserverstatus", ft) {
        this.type = IQ.Type.get
        isSend = true

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            // Unlike the other queries here, the request sends no encoded protobuf body.
            xml.optElement("req", "")
        } else if (mResult != null) {
            xml.optElement("result", mResult)
        }
        return xml
    }

    @Throws(Exception::class)
    override fun parseResults(parser: XmlPullParser) {
        try {
            mResult = parser.text
            // When the type is already error at this point, the text stays in mResult but is not
            // decoded, leaving mResponse null.
            if (type == IQ.Type.error) {
                Logger.w("LicenseInfoIQ", "error iq return")
                return
            }
            mResponse = Akeychat.OtherServersStatusResponse.parseFrom(Base64Util.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("LicenseInfoIQ", "encounter excp in parse results" + e.message)
        }
    }

    companion object

    class Provider : AbstractIQProvider<RemoteServerStatusIQ>() {
        override fun iQInstance(): RemoteServerStatusIQ {
            return RemoteServerStatusIQ()
        }
    }
}
