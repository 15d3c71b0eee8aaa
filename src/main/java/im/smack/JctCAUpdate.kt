/*
 * Wraps a p10 string in a set-type IQ and decodes the matching reply. The public constructor
 * stores p10Value and marks the instance for sending, so the builder emits it as a Base64 protobuf
 * req element. The private constructor, used by Provider for incoming packets, sets the get type
 * and an empty p10Value. Its parseResults then decodes the reply text into mResponse.
 */
package im.smack

import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class JctCAUpdate : AKIQ {
    private var mResult: String? = null
    private var isSend: Boolean = false
    var mResponse: Akeychat.JCTCAUpdateResponse? =null
    private val p10Value: String
    @JvmOverloads
    constructor ( p10: String, ft: IQFromTo) : super("jctca", "http://messenger.example/protocol/xmpp/iq/jctca", ft) {
        type = IQ.Type.set
        this.isSend = true
        this.p10Value = p10
    }

    @JvmOverloads
    private constructor() : super("jctca", "http://messenger.example/protocol/xmpp/iq/jctca", null) {
        type = IQ.Type.get
        this.isSend = false
        this.p10Value=""
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend){
            val requestBuilder=Akeychat.JCTCAUpdateRequest.newBuilder()
            requestBuilder.setP10(p10Value)
            xml.optElement("req", Base64Util.encodeBytes(requestBuilder.build().toByteArray()))
        }else{
            mResult?.let { xml.optElement("result", it) }
        }

        return xml
    }


    override fun parseResults(parser: XmlPullParser) {
        try {
            mResult=parser.text
            mResponse=Akeychat.JCTCAUpdateResponse.parseFrom(Base64Util.decode(mResult))
        }catch (e:Exception){
            // A failed decode leaves mResponse null and only prints the stack trace, so callers
            // must check mResponse for null.
            e.printStackTrace()

        }
    }

    class Provider:AbstractIQProvider<JctCAUpdate>(){
        override fun iQInstance(): JctCAUpdate {
            return JctCAUpdate()
        }
    }

}
