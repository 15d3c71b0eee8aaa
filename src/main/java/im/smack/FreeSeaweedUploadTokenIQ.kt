/*
 * Asks for a chunked upload token, like FreeQiNiuUploadTokenIQ but with no policy or duration. The
 * constructor with parameters makes a get IQ addressed to ft.to. getIQChildElementBuilder then
 * Base64-encodes a request holding only the record type and size. The no-argument constructor,
 * used by Provider, gives an instance that parseResults fills with the decoded response returned
 * by getmResponse.
 */
package im.smack

import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class FreeSeaweedUploadTokenIQ : AKIQ {

    private var response: Akeychat.GetSeaweedfsUploadTokenResponse? = null
    private var result: String? = null
    private var isSend = false
    private var recordType: Akeychat.RecordType? = null
    private var size: Long = 0

    constructor(recordType: Akeychat.RecordType, size: Long, ft: IQFromTo) : super("freeseaweedfschunksuploadtoken", "http://messenger.example/protocol/xmpp/iq/freeseaweedfschunksuploadtoken", null) {
        this.isSend = true
        this.recordType = recordType
        this.size = size
        this.type = IQ.Type.get
        this.to = ft.to
    }

    constructor() : super("freeseaweedfschunksuploadtoken", "http://messenger.example/protocol/xmpp/iq/freeseaweedfschunksuploadtoken", null) {
        isSend = false
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.GetFreeSeaweedfsUploadTokenRequest.newBuilder()
            // recordType is null only in the receiving instance, which never reaches this branch.
            builder.type = recordType
            builder.size = size
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }

        return xml
    }

    fun getmResponse(): Akeychat.GetSeaweedfsUploadTokenResponse? {
        return response
    }

    /**
     * result is kept before decoding; on failure the error is printed and response keeps its last
     * value, possibly null.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Supplies the empty instance that AbstractIQProvider.parse fills from the reply.
     */
    class Provider : AbstractIQProvider<FreeSeaweedUploadTokenIQ>() {
        override fun iQInstance(): FreeSeaweedUploadTokenIQ {
            return FreeSeaweedUploadTokenIQ()
        }
    }

    companion object
}
