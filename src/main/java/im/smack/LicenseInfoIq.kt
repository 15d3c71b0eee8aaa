/*
 * Requests license information from the server and decodes the Base64 protobuf reply. The ft
 * constructor builds an outgoing get IQ that carries no request message. The provider's
 * no-argument instance parses the reply, and mResponse stays null when the IQ is an error or the
 * payload fails to decode.
 */
package im.smack

import app.comm.Base64Util
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * 获取license信息接口
 * LicenseInfoIq
 */
class LicenseInfoIq : AKIQ {
    constructor():super("licenseinfo","http://akey.im/protocol/xmpp/iq/getlicenseinfo",null){
        isSend = false
    }
    constructor(ft: IQFromTo): super("licenseinfo","http://akey.im/protocol/xmpp/iq/getlicenseinfo",ft){
        type = IQ.Type.get
        isSend = true
    }

    /**
     * 构造远程调用的request部分
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isSend) {
            // No protobuf request is built here; the req element alone marks this as the query.
            xml.optElement("req","")
        } else if (result != null) {
            xml.optElement("result", result)
        }
        return xml
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // For an error IQ the text is kept but not decoded, so mResponse stays null on a fresh
            // instance.
            if(type== IQ.Type.error) {
                //收到error iq容错处理
                Logger.w("LicenseInfoIQ","error iq return")
                return
            }
            mResponse = Akeychat.LicenseInfoResponse.parseFrom(Base64Util.decode(result))
        }catch (e:Exception) {
            e.printStackTrace()
            Logger.w("LicenseInfoIQ","encounter excp in parse results" + e.message)
        }
    }

    /**
     * 获取license类provider
     */
    class LicenseInfoIqProvider : AbstractIQProvider<LicenseInfoIq>() {
        override fun iQInstance(): LicenseInfoIq {
            return LicenseInfoIq()
        }
    }
    /**
     * IQ返回数据信息
     */
    private var result:String? = null
    /**
     * Null until a non-error reply decodes successfully.
     */
    var mResponse: Akeychat.LicenseInfoResponse? = null
    private var isSend:Boolean = false

    companion object
}
