/*
 * Builds the allinfocheck query and reads its reply. The sending constructor sets the type to get
 * and stores the flags, and getIQChildElementBuilder serializes them as a Base64-encoded protobuf
 * request. parseResults decodes the reply's text into response, which getmAllCheckResponse hands
 * out. The Provider's no-argument instance leaves isSend false, so serializing it writes back the
 * raw result text instead of a request.
 */
package im.smack

import ak.im.utils.Logger
import android.util.SparseBooleanArray
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Asks the server for the MD5 digests of the data sections marked true in the array (keys 1 to 5:
 * public info, private info, assistant, friends, groups), to compare them with the local data.
 */
class AllInfoCheckIQ : AKIQ {
    /**
     * True only on the instance built for sending, and it chooses between request and reply
     * serialization.
     */
    private var isSend = false
    private var types: SparseBooleanArray? = null
    private var result: String? = null
    private var response: Akeychat.AllInfoCheckResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(types: SparseBooleanArray, ft: IQFromTo) : super(ELEMENT, NAMESPACE, ft) {
        type = IQ.Type.get
        isSend = true
        this.types = types
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's start tag so that the req or result element is written inside
        // it.
        xml.append(">")
        if (isSend) {
            // This is non-null here because only the sending constructor sets isSend.
            // SparseBooleanArray.get returns false for a missing key, so an array holding only
            // 4=true asks for the friends digest alone.
            val checked = types!!
            val builder = Akeychat.AllInfoCheckRequest.newBuilder()
            builder.publicInfo = checked.get(1)
            builder.privateInfo = checked.get(2)
            builder.akeyXiaomiInfo = checked.get(3)
            builder.friends = checked.get(4)
            builder.mucrooms = checked.get(5)
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    fun getmAllCheckResponse(): Akeychat.AllInfoCheckResponse? {
        return response
    }

    /**
     * A reply that fails to decode is logged and leaves response null, so callers of
     * getmAllCheckResponse must handle null.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.AllInfoCheckResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<AllInfoCheckIQ>() {
        override fun iQInstance(): AllInfoCheckIQ {
            return AllInfoCheckIQ()
        }
    }

    companion object {
        const val ELEMENT = "allinfocheck"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/allinfocheck"
        private const val TAG = "AllInfoCheckIQ"
    }
}
