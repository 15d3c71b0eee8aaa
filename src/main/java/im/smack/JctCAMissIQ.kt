/*
 * Defines a set-type IQ whose request is an empty "req" element, and the matching incoming form.
 * Provider builds the incoming form through the private constructor. parseResults decodes its
 * Base64 text into a GetJCTUserPublicUpdateResponse, which is exposed through mResponse.
 */
package im.smack

import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class JctCAMissIQ : AKIQ {
    constructor(res: String, fromTo: IQFromTo) : super(ELEMENT, NAMESPACE, fromTo) {

        this.type = IQ.Type.set
        this.isSend = true
        this.resId = res
    }

    /**
     * This constructor is private, so only Provider can create the incoming, non-sending form.
     */
    private constructor() : super(ELEMENT, NAMESPACE, null) {

        this.type = IQ.Type.get
        isSend = false
        resId = ""
    }


    var mResponse: Akeychat.GetJCTUserPublicUpdateResponse? = null
    private var result: String? = null
    private var isSend: Boolean = false
    private val resId: String
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            // The request carries no payload; the element is written with an empty string.
            xml.optElement("req", "")
        } else {
            // The result element is omitted when nothing has been parsed.
            result?.let { xml.optElement("result", it) }

        }
        return xml
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // On a decoding or parse failure the trace is printed and mResponse remains null.
            mResponse = Akeychat.GetJCTUserPublicUpdateResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    class Provider : AbstractIQProvider<JctCAMissIQ>() {
        override fun iQInstance(): JctCAMissIQ {
            return JctCAMissIQ()
        }
    }

    companion object {
        val ELEMENT = "jctcamissed"
        val NAMESPACE = "http://chat.example/protocol/xmpp/iq/jctcamissed"
    }


}
