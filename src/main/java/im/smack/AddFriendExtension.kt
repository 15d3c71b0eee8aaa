/*
 * Builds and reads an add-friend IQ whose payload is a Base64-encoded protobuf. The four-argument
 * constructor makes an outgoing set request, and getIQChildElementBuilder serializes it into a req
 * element. The no-argument constructor, used by Provider, gives an empty instance that
 * parseResults fills from the reply, after which isSuccess reports the outcome.
 */
package im.smack

import app.comm.Base64Util
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class AddFriendExtension : AKIQ {
    private var isSend: Boolean = false
    private var mPhone: String? = null
    private var mUserName: String? = null
    /**
     * Only the sending constructor sets this; it is read only when isSend is true, so the received
     * instance never touches it uninitialized.
     */
    private lateinit var mAddType: String
    private var mResult: Akeychat.OpBaseResult? = null

    constructor(ft: IQFromTo, phone: String?, un: String?, addType: String) : super(ELEMENT, NAMESPACE, ft) {
        this.isSend = true
        this.mPhone = phone
        this.mUserName = un
        this.mAddType = addType
        this.type = IQ.Type.set
        this.to = ft.to
        this.from = ft.from
    }

    constructor() : super(ELEMENT, NAMESPACE, null)

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (this.isSend) {
            // One identifier field is set: "phone" fills phonenumber, "akeyid" fills akeyid, and
            // any other addType sends the username instead.
            val builder = Akeychat.AddFriendRequest.newBuilder()
            // "phone" and "akeyid" both take their value from the phone argument
            if (mAddType == "phone")
                builder.phonenumber = this.mPhone
            else if(mAddType == "akeyid")
                builder.akeyid = this.mPhone
            else
                builder.username = this.mUserName

            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", this.mResult)
        }

        return xml
    }

    fun isSuccess(): Boolean {
        // False both when no reply was parsed and when returnCode is nonzero.
        return this.mResult != null && this.mResult?.returnCode!! == 0
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            // A decode or parse failure is only printed, leaving mResult null, so isSuccess
            // returns false.
            val response = Akeychat.AddFriendResponse.parseFrom(Base64Util.decode(parser.text))
            this.mResult = response.result
            Logger.i(TAG, "we get add friend request result:" + this.mResult + ",des:" + mResult!!.description)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val NAMESPACE = "http://akey.im/protocol/xmpp/iq/addfriend"
        val ELEMENT = "addfriend"
    }

    class Provider : AbstractIQProvider<AddFriendExtension>() {
        override fun iQInstance(): AddFriendExtension {
            return AddFriendExtension()
        }
    }

    private val TAG = "AddFriendExtension"
}
