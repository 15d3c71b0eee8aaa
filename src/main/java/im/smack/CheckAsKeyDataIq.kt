/*
 * Builds and parses a check-passcode IQ whose payload is a Base64-encoded protobuf message. The
 * four-argument constructor makes an outgoing get request with username, passcode and operation.
 * The nested provider's no-argument constructor makes a blank instance that parseResults fills
 * from the reply. getIQChildElementBuilder either serializes the request into a req element or
 * echoes the parsed raw result, and callers read the decoded reply from mResponse.
 */
package im.smack

import app.comm.Base64Util
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * 检查本地数据成功与否的IQ
 * CheckAsKeyDataIq
 */
class CheckAsKeyDataIq : AKIQ {
    constructor() : super("checkaskeydata", "http://akey.im/protocol/xmpp/iq/checkaskeydata", null) {
        isSend = false
    }

    constructor(ft: IQFromTo, name: String, passCode: String, operateType: Akeychat.SecurityOperate)
            : super("checkaskeydata", "http://akey.im/protocol/xmpp/iq/checkaskeydata", null) {
        type = IQ.Type.get
        username = name
        passcode = passCode
        operate = operateType
        isSend = true

    }

    /**
     * 构造远程调用的request部分
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's start tag before nested elements are appended.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.CheckPasscodeRequest.newBuilder()
            builder.username = username
            builder.passcode = passcode
            builder.operate = operate
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else if (result != null) {
            xml.optElement("result", result)
        }
        return xml
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // result is stored first, so the raw Base64 text survives even when decoding or
            // protobuf parsing throws; mResponse then stays null.
            mResponse = Akeychat.CheckPasscodeResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("CheckASKeyDataIQ", "encounter excp in parse results" + e.message)
        }

    }

    /**
     * CheckAsKeyDataIq的IQProvider类
     */
    class CheckAsKeyDataIqProvider : AbstractIQProvider<CheckAsKeyDataIq>() {
        override fun iQInstance(): CheckAsKeyDataIq {
            return CheckAsKeyDataIq()
        }

    }

    private var result: String? = null
    var mResponse: Akeychat.CheckPasscodeResponse? = null
    private var isSend: Boolean = false

    private var username: String? = null
    private var passcode: String? = null
    private var operate: Akeychat.SecurityOperate? = null

    companion object
}
