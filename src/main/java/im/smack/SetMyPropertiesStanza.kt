package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Sets properties of my own account (switches, lock mode, counters), given as names and values.
 * Each entry goes to the server as a key and its value as text; the reply carries the new version
 * code of my private info.
 */
open class SetMyPropertiesStanza : AKIQ {
    private var isSend = false
    private var properties: JSONObject? = null
    private var result: String? = null
    private var response: Akeychat.UserPropertiesSetResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : this(ELEMENT, NAMESPACE, null)

    constructor(properties: JSONObject) : this(ELEMENT, NAMESPACE, properties)

    /** A properties request under another element; null properties make a reply instance. */
    protected constructor(element: String, namespace: String, properties: JSONObject?) : super(element, namespace, null) {
        if (properties != null) {
            type = IQ.Type.set
            isSend = true
            this.properties = properties
        }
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

    class Provider : AbstractIQProvider<SetMyPropertiesStanza>() {
        override fun iQInstance(): SetMyPropertiesStanza {
            return SetMyPropertiesStanza()
        }
    }

    companion object {
        const val ELEMENT = "setmyproperties"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/setmyproperties"
        private const val TAG = "SetMyProperties"
    }
}
