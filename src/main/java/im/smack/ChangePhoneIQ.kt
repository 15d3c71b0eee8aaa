/*
 * Builds and reads a custom IQ for the phone-number-change step. The set-type instance carries a
 * request id and an SMS code, which are serialized as a protobuf message and Base64-encoded into a
 * req child. The no-argument instance, made by the nested Provider for incoming packets, takes the
 * Base64 reply text in parseResults, keeps it in mResult and decodes it into mResponse.
 */
package im.smack

import app.comm.Base64Util
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class ChangePhoneIQ : AKIQ {
    private var mResult: String? = null
    private var isSend: Boolean = false
    /**
     * Stays null until parseResults succeeds; if decoding fails it stays null and the failure is
     * only logged.
     */
    var mResponse:Akeychat.PhoneNumberChangeSubResponse?=null
    private var mReqId:String?=null
    private var mSMSCode:String?=null
    constructor ():super("phonenumberchange","http://messenger.example/protocol/xmpp/iq/phonenumberchange",null){
        this.isSend=false
    }
    //供发送时候用
    constructor(ft:IQFromTo,reqId:String,smsCode:String):super("phonenumberchange","http://messenger.example/protocol/xmpp/iq/phonenumberchange",null){
    type= IQ.Type.set
    this.isSend=true
    this.mReqId=reqId
    this.mSMSCode=smsCode
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the start tag, since the child elements below are appended as text after it.
        xml.append(">")
        if (isSend){
            val builder=Akeychat.PhoneNumberChangeSubRequest.newBuilder()
            builder.setReqid(mReqId)
            builder.setSmscode(mSMSCode)
            xml.optElement("req",Base64Util.encodeBytes(builder.build().toByteArray()))
        }else{
            mResult?.let { xml.optElement("result", it) }
        }

        return xml
    }


    override fun parseResults(parser: XmlPullParser) {
        try {
            mResult=parser.text
            mResponse=Akeychat.PhoneNumberChangeSubResponse.parseFrom(Base64Util.decode(mResult))
        }catch (e:Exception){
            e.printStackTrace()
            Logger.w("ChangePhoneIQ","encounter excp in parse results"+e.message)
        }
    }

    class Provider:AbstractIQProvider<ChangePhoneIQ>(){
        override fun iQInstance(): ChangePhoneIQ {
            return ChangePhoneIQ()
        }

    }
}
