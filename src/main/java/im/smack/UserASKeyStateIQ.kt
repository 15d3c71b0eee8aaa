/*
 * Queries the server for a user's key-data state for one security operation, and represents the
 * reply. The sending constructor records the operation and marks the IQ as a get. Serialization
 * then encodes a protobuf request as Base64 inside "req". For incoming stanzas, Provider creates
 * the no-argument form, and parseResults decodes the Base64 text into mResponse.
 */
package im.smack

import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import ak.im.utils.Logger
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class UserASKeyStateIQ : AKIQ {

    private var operateType: Akeychat.SecurityOperate? = null
    private var result: String? = null
    private var isSend: Boolean = false
    var mResponse: Akeychat.QueryUserAskeydataStateResponse? = null
    constructor() : super(ELEMENT, NAMESPACE, null) {
        isSend = false
    }

    /**
     * This is the only constructor that sets isSend, so only instances built here serialize a
     * request.
     */
    constructor(fromTo: IQFromTo, operateType: Akeychat.SecurityOperate) : super(ELEMENT, NAMESPACE, fromTo) {
        type = IQ.Type.get
        this.operateType = operateType
        isSend = true
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.QueryUserAskeydataStateRequest.newBuilder()
            // Here operateType is the non-null value passed to the sending constructor.
            builder.operate = operateType
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else result?.let { xml.optElement("result", it) }

        return xml
    }

    override fun parseResults(parser: XmlPullParser) {

        try {
            result = parser.text
            mResponse = Akeychat.QueryUserAskeydataStateResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            // Besides printing the trace, the failure is logged as a warning. mResponse stays
            // null, so callers must check it.
            Logger.w("UserASKeyStateIQ", "encounter excp in parse results" + e.message)
        }
    }

    class Provider : AbstractIQProvider<UserASKeyStateIQ>() {
        /**
         * The incoming form starts with isSend false, so its serialization takes the result
         * branch.
         */
        override fun iQInstance(): UserASKeyStateIQ {
            return UserASKeyStateIQ()
        }
    }

    companion object {
        val ELEMENT = "queryuseraskeydatastate"
        val NAMESPACE = "http://chat.example/protocol/xmpp/iq/queryuseraskeydatastate"
    }
}
