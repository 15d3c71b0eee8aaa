/*
 * Builds an IQ of type get that asks for a file upload token, and reads the server's reply. The
 * constructor with parameters sets isSend, so getIQChildElementBuilder writes a protobuf request
 * as Base64 into a req element. The no-argument constructor, used by the nested Provider, gives an
 * empty instance. AbstractIQProvider.parse fills it by calling parseResults, which decodes the
 * Base64 text into a GetUploadToketResponse read through getmResponse.
 */
package im.smack

import app.comm.Base64Util
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

open class FreeQiNiuUploadTokenIQ : AKIQ {


    private var response: Akeychat.GetUploadToketResponse? = null
    private var result: String? = null
    /**
     * -1 means no duration; only the no-argument constructor leaves this value, since the other
     * constructor rejects negative durations.
     */
    private var duration: Long = -1
    private var scope: String = ""
    private val returnBodyKey = "returnBody"
    private val scopeKey = "scope"
    private val detectMimeKey = "detectMime"
    /**
     * Sent unchanged as the returnBody field of the policy JSON; the $(...) placeholders are not
     * filled in here.
     */
    private val policyTemplate = "{\"key\":$(key),\"hash\":$(etag),\"size\":$(fsize),\"mimeType\":$(mimeType),\"width\":$(imageInfo.width),\"height\":$(imageInfo.height)}"
    private var isSend = false
    private lateinit var recordType: Akeychat.RecordType
    private var uploadFileSize: Long = 0

    /**
     * Throws IllegalArgumentException for a negative duration; a null scope becomes empty, which
     * later leaves the request without its policy fields.
     */
    constructor(duration: Long, scope: String?, recordType: Akeychat.RecordType, uploadFileSize: Long, ft: IQFromTo) : super("freeqiniuuploadtoken", "http://messenger.example/protocol/xmpp/iq/freeqiniuuploadtoken", null) {
        if (duration < 0) {
            throw IllegalArgumentException("illegal params:$duration")
        }
        this.isSend = true
        this.recordType = recordType
        this.uploadFileSize = uploadFileSize
        this.duration = duration
        this.scope = scope ?: ""
        this.type = IQ.Type.get
        this.to = ft.to
    }

    constructor() : super("freeqiniuuploadtoken", "http://messenger.example/protocol/xmpp/iq/freeqiniuuploadtoken", null) {
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")

        if (isSend) {
            val builder = Akeychat.GetFreeQiniuUploadTokenRequest.newBuilder()
            // Policy, duration, size and type are set only with a duration and a non-empty scope;
            // otherwise req carries an empty request.
            if (duration != -1L && !TextUtils.isEmpty(scope)) {
                val jsonObject = JSONObject()
                jsonObject[scopeKey] = scope
                jsonObject[detectMimeKey] = 0
                jsonObject[returnBodyKey] = policyTemplate
                builder.setPolicy(jsonObject.toJSONString())
                // Integer division turns milliseconds into whole seconds, for example 90500
                // becomes 90.
                builder.setDuration(duration / 1000)
                builder.setSize(uploadFileSize)
                builder.setType(recordType)
            }
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            // The receiving side writes back the raw Base64 text; optElement leaves the element
            // out while result is null.
            xml.optElement("result", result)
        }

        return xml
    }

    fun getmResponse(): Akeychat.GetUploadToketResponse? {
        return response
    }

    /**
     * result is stored before decoding, so a failed decode keeps the new text but the old
     * response, which may still be null; the error is only printed.
     */
    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.GetUploadToketResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    class Provider : AbstractIQProvider<FreeQiNiuUploadTokenIQ>() {
        override fun iQInstance(): FreeQiNiuUploadTokenIQ {
            return FreeQiNiuUploadTokenIQ()
        }
    }

    companion object

}
