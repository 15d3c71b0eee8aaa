/*
 * Builds and reads the phone-number change request. The three-argument constructor makes an
 * outgoing get IQ holding the new phone number and an operation token. The no-argument
 * constructor, used by Provider, makes an empty instance for the reply. On send, the two values go
 * into a protobuf request encoded as Base64 in req. On receipt, parseResults decodes the text into
 * mResponse.
 */
package im.smack

import com.asim.protobuf.Akeychat
import app.comm.Base64Util
import ak.im.utils.Logger
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class RequestChangePhoneIQ : AKIQ {
    private var mResult: String? = null
    var mResponse: Akeychat.PhoneNumberChangeReqResponse? = null
    private var isSend: Boolean = false
    /**
     * Set only by the sending constructor, so both stay null on a received instance.
     */
    private var mPhone: String? = null
    private var mToken: String? = null

    constructor() : super("phonenumberchangerequest", "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest", null) {
        isSend = false
    }

    constructor(ft: IQFromTo, phone: String, token: String) : super("phonenumberchangerequest", "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest", ft) {
        this.type = IQ.Type.get
        isSend = true
        mPhone = phone
        mToken = token
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.PhoneNumberChangeReqRequest.newBuilder()
            // Both fields are set here, because isSend is true only when the constructor that
            // assigns them was used.
            builder.opToken = mToken
            builder.phonenumber = mPhone
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else if (mResult != null) {
            xml.optElement("result", mResult)
        }
        return xml
    }

    @Throws(Exception::class)
    override fun parseResults(parser: XmlPullParser) {
        try {
            mResult = parser.text
            mResponse = Akeychat.PhoneNumberChangeReqResponse.parseFrom(Base64Util.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("RequestChangePhoneIQ", "encounter excp in parse results" + e.message)
        }
    }

    companion object

    class Provider : AbstractIQProvider<RequestChangePhoneIQ>() {
        override fun iQInstance(): RequestChangePhoneIQ {
            return RequestChangePhoneIQ()
        }
    }
}
