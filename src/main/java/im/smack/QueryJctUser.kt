/*
 * Sends a get IQ asking for a user's public update by user name and keeps the decoded
 * GetJCTUserPublicUpdateResponse from the reply. The public constructor builds the outgoing
 * request. The private no-argument one serves Provider, giving an empty instance that parseResults
 * fills. mResult holds the raw reply text so a received stanza can be written out again as a
 * result element.
 */
package im.smack

import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class QueryJctUser : AKIQ {
    var mResponse: Akeychat.GetJCTUserPublicUpdateResponse? = null
    private var mResult: String? = null

    private var isSend: Boolean = false
    private val name: String

    constructor(name: String, ft: IQFromTo) : super(ELEMENT, NAMESPACE, ft) {
        this.type = IQ.Type.get
        this.isSend = true
        this.name = name
    }

    private constructor() : super(ELEMENT, NAMESPACE, null) {
        this.type = IQ.Type.get
        this.isSend = false
        this.name = ""
    }


    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.isSend) {
            val builder = Akeychat.GetJCTUserPublicUpdateRequest.newBuilder()
            builder.username = this.name

            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            // Reached only for a received instance; nothing is added until parseResults has stored
            // the text.
            this.mResult?.apply {
                xml.optElement("result", this)
            }
        }

        return xml
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            // Stored before decoding, so the raw text is kept even when parsing fails and
            // mResponse stays null.
            mResult = parser.text
            mResponse = Akeychat.GetJCTUserPublicUpdateResponse.parseFrom(Base64Util.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/jctuser"
        private const val ELEMENT = "jctuser"
    }

    class Provider : AbstractIQProvider<QueryJctUser>() {
        override fun iQInstance(): QueryJctUser {
            return QueryJctUser()
        }
    }
}
