/*
 * Asks the server for an upload token over an IQ stanza, and also represents the server's reply.
 * The sending constructor stores the request fields and marks the instance as outgoing.
 * getIQChildElementBuilder then packs them into a protobuf request, Base64-encodes it and writes
 * it into a "req" element. Provider creates instances with the no-argument constructor for
 * incoming stanzas; parseResults decodes their Base64 text into a response, which getmResponse
 * returns.
 */
package im.smack

import android.text.TextUtils
import app.comm.Base64Util
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * 获得上传token
 */
class GetUploadTokenIQ : AKIQ {

    /**
     * A negative duration is rejected here. The value is in milliseconds, because it is divided by
     * 1000 when the request is built. A null scope becomes an empty string, which later suppresses
     * the policy.
     */
    constructor(duration: Long, scope: String?, name: String?, chatType: Akeychat.ChatType?, size: Long, fromTo: IQFromTo) : super(ELEMENT, NAMESPACE, null) {
        if (duration < 0) throw IllegalArgumentException("illegal params:$duration")
        this.isSend = true
        this.name = name
        this.chatType = chatType
        this.size = size
        this.duration = duration
        this.scope = scope ?: ""
        type = IQ.Type.get
        to = fromTo.to
    }

    constructor() : super(ELEMENT, NAMESPACE, null)

    private val returnBodyKey = "returnBody"
    private val scopeKey = "scope"
    private val detectMimeKey = "detectMime"
    /**
     * The $(...) placeholders are not filled in by this class; the whole string is sent as the
     * returnBody value inside the policy JSON.
     */
    private val policyTemplate = "{\"key\":$(key),\"hash\":$(etag),\"size\":$(fsize),\"mimeType\":$(mimeType),\"width\":$(imageInfo.width),\"height\":$(imageInfo.height)}"
    private var response: Akeychat.GetUploadToketResponse? = null
    private var result: String? = null
    private var duration: Long = -1
    private var scope: String = ""
    private var isSend: Boolean = false
    private var name: String? = ""
    private var chatType: Akeychat.ChatType? = null
    private var size: Long = 0

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.GetUploadTokeRequest.newBuilder()
            // Policy and duration are added only when scope is non-empty. The sending constructor
            // never leaves duration at -1, so without a scope an empty request is encoded.
            if (duration != (-1L) && !TextUtils.isEmpty(scope)) {
                val obj = JSONObject()
                obj[scopeKey] = scope
                obj[detectMimeKey] = 0
                obj[returnBodyKey] = policyTemplate
                builder.policy = obj.toJSONString()
                // The conversion uses integer division, so 90000 ms becomes 90 and 1500 ms becomes
                // 1.
                builder.duration = duration / 1000
                // Receiver, chat type and size are sent only together, and only when a name was
                // given.
                if (!TextUtils.isEmpty(name)) {
                    builder.receiver = name
                    builder.type = chatType
                    builder.size = size
                }
            }
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            // On the incoming side, the raw Base64 text kept by parseResults is written back
            // unchanged.
            xml.optElement("result", result)
        }
        return xml
    }

    fun getmResponse(): Akeychat.GetUploadToketResponse? {
        return response
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // If decoding or protobuf parsing throws, the stack trace is printed and response
            // stays null, so callers of getmResponse must handle null.
            response = Akeychat.GetUploadToketResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val ELEMENT = "uploadtoken"
        val NAMESPACE = "http://chat.example/protocol/xmpp/iq/uploadtoken"
    }

    class Provider : AbstractIQProvider<GetUploadTokenIQ>() {
        override fun iQInstance(): GetUploadTokenIQ = GetUploadTokenIQ()
    }
}
