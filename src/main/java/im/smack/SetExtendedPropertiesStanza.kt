package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Sets extended properties of my account about one contact, such as the alias given to him
 * ("name" and "alias"). Each entry goes to the server as a key and its value as text; the reply
 * carries the new version code of my private info.
 */
class SetExtendedPropertiesStanza : AKIQ {
    private var isSend = false
    private var properties: JSONObject? = null
    private var result: String? = null
    private var response: Akeychat.UserPropertiesSetResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(properties: JSONObject) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.set
        isSend = true
        this.properties = properties
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.UserPropertiesSetRequest.newBuilder()
            for ((key, value) in properties!!) {
                builder.addProperties(Akeychat.PropertyItem.newBuilder().setKey(key).setValue(value?.toString() ?: ""))
            }
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    /** True when the server accepted the properties (return code 0). */
    fun isSuccess(): Boolean {
        return response != null && response!!.result.returnCode == 0
    }

    fun getVersionCode(): Long {
        return response!!.versioncode
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.UserPropertiesSetResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<SetExtendedPropertiesStanza>() {
        override fun iQInstance(): SetExtendedPropertiesStanza {
            return SetExtendedPropertiesStanza()
        }
    }

    companion object {
        const val ELEMENT = "setextendedproperties"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/setextendedproperties"
        private const val TAG = "SetExtendedProps"
    }
}
