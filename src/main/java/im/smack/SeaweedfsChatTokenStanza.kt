/*
 * Builds the get request for an upload token for one chat file and reads the server's answer. The
 * request constructor stores file name, size and chat type, and getIQChildElementBuilder packs
 * them into a GetSeaweedfsUploadTokenRequest sent Base64Util-encoded as a "req" child. The
 * no-argument constructor, which Provider.iQInstance uses, makes the reply side. On that side
 * parseResults decodes the element text into the response that getmResponse hands out.
 */
package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Asks for a token and an address to upload one chat file to the cloud file store.
 */
class SeaweedfsChatTokenStanza : AKIQ {
    /**
     * Chooses what getIQChildElementBuilder writes: the encoded request when true, otherwise the
     * raw reply text.
     */
    private var isSend = false
    private var fileName: String? = null
    private var fileLength: Long = 0
    private var chatType: Akeychat.ChatType? = null
    private var result: String? = null
    private var response: Akeychat.GetSeaweedfsUploadTokenResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(fileName: String, fileLength: Long, chatType: Akeychat.ChatType) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        isSend = true
        this.fileName = fileName
        this.fileLength = fileLength
        this.chatType = chatType
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.GetSeaweedfsUploadTokenRequest.newBuilder()
            builder.filename = fileName
            builder.size = fileLength
            builder.type = chatType
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            // optElement writes nothing while result is null, so a reply instance that has not
            // parsed anything yields an empty child.
            xml.optElement("result", result)
        }
        return xml
    }

    /**
     * Null until a reply has been parsed, and still null when decoding it failed.
     */
    fun getmResponse(): Akeychat.GetSeaweedfsUploadTokenResponse? {
        return response
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // A decode or parse failure is caught below and only logged, leaving response null.
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<SeaweedfsChatTokenStanza>() {
        override fun iQInstance(): SeaweedfsChatTokenStanza {
            return SeaweedfsChatTokenStanza()
        }
    }

    companion object {
        const val ELEMENT = "seaweedfsuploadtoken"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/seaweedfsuploadtoken"
        private const val TAG = "SeaweedfsChatToken"
    }
}
