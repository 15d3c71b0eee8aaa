/*
 * Sends a caller-built UserPublicSetRequest as a set request and keeps the decoded
 * UserPublicSetResponse. The sending constructor stores the builder itself, and
 * getIQChildElementBuilder calls build only when the stanza is serialized, so changes made to the
 * builder before sending are included. The Provider's empty instance decodes the reply text in
 * parseResults, and getUserPublicSetResponse returns it.
 */
package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Sends the changed fields of my public info; the reply carries the new version code.
 */
class UpdatePublicInfoStanza : AKIQ {
    private var isSend = false
    private var request: Akeychat.UserPublicSetRequest.Builder? = null
    private var result: String? = null
    private var response: Akeychat.UserPublicSetResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(request: Akeychat.UserPublicSetRequest.Builder) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.set
        isSend = true
        this.request = request
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            // request is non-null whenever isSend is true, since only the sending constructor sets
            // both.
            xml.optElement("req", Base64Util.encodeBytes(request!!.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    /**
     * Null until a reply has been parsed, or when decoding it failed; the exception is then only
     * logged.
     */
    fun getUserPublicSetResponse(): Akeychat.UserPublicSetResponse? {
        return response
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.UserPublicSetResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<UpdatePublicInfoStanza>() {
        override fun iQInstance(): UpdatePublicInfoStanza {
            return UpdatePublicInfoStanza()
        }
    }

    companion object {
        const val ELEMENT = "userpublicset"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/userpublicset"
        private const val TAG = "UpdatePublicInfoStanza"
    }
}
