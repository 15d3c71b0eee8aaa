/*
 * Sends a login password check as a Base64-encoded protobuf request and decodes the reply. The
 * password constructor makes an outgoing get IQ. The provider's no-argument constructor makes a
 * blank one for parseResults to fill, after which mResponse holds the decoded response.
 */
package im.smack

import app.comm.Base64Util
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * 检查用户登陆密码是否正确的IQ
 */
class CheckPwdIq : AKIQ {
    constructor(): super("checkpassword","http://akey.im/protocol/xmpp/iq/checkpassword",null) {
        isSend = false
    }
    constructor(ft: IQFromTo,pwd:String):super("checkpassword","http://akey.im/protocol/xmpp/iq/checkpassword",null){
        type = IQ.Type.get
        isSend = true
        password = pwd
    }

    /**
     * 构造远程调用的request部分
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isSend) {
            val builder = Akeychat.PasswordCheckRequest.newBuilder()
            builder.password = password
            // The request message is serialized to bytes, Base64-encoded and sent as the text of
            // req.
            xml.optElement("req",Base64Util.encodeBytes(builder.build().toByteArray()))
        } else if (result != null) {
            xml.optElement("result", result)
        }
        return xml
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // Any decode or parse exception is only logged, leaving mResponse null while result
            // still holds the raw text.
            mResponse = Akeychat.PasswordCheckResponse.parseFrom(Base64Util.decode(result))
        }catch (e:Exception) {
            e.printStackTrace()
            Logger.w("CheckPwdIQ","encounter excp in parse results" + e.message)
        }
    }

    class CheckPwdIqProvider : AbstractIQProvider<CheckPwdIq>() {
        override fun iQInstance(): CheckPwdIq {
            return CheckPwdIq()
        }
    }

    private var result:String? = null
    var mResponse:Akeychat.PasswordCheckResponse? = null
    /**
     * Property initializers run before each constructor body, so the constructors' assignments to
     * isSend take effect.
     */
    private var isSend:Boolean = false
    private var password:String? = null

    companion object
}
