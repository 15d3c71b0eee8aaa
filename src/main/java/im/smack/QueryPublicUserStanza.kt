/*
 * Carries a paged search of the public address book. The sending constructor holds the key, search
 * type, page and an optional total flag, and getIQChildElementBuilder packs them into a
 * Base64-encoded protobuf request. On the reply instance, parseResults decodes the text into
 * response, and totalCount and publicUsers read from it. publicUsers turns each returned entry
 * into a stranger through UserManager, tagged with the id of the server the reply came from.
 */
package im.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Logger
import app.comm.Base64Util
import app.im.module.User
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Searches the public address book of a server by a key, one page at a time.
 */
class QueryPublicUserStanza : AKIQ {
    private var isSend = false
    private var key: String? = null
    private var searchType = 0
    private var page = 0
    private var returnTotal: Boolean? = null
    private var result: String? = null
    private var response: Akeychat.PublicUserQueryResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    /**
     * The parameter type shadows the IQ's type property, so this.type sets the IQ type and
     * searchType keeps the kind of search.
     */
    constructor(key: String, type: Int, page: Int, returnTotal: Boolean?, ft: IQFromTo) : super(ELEMENT, NAMESPACE, ft) {
        this.type = IQ.Type.get
        isSend = true
        this.key = key
        this.searchType = type
        this.page = page
        this.returnTotal = returnTotal
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.PublicUserQueryRequest.newBuilder()
            builder.key = key
            builder.type = searchType
            builder.page = page
            // When returnTotal is null the field is left unset in the request, so only an explicit
            // true or false is sent.
            if (returnTotal != null) {
                builder.returnTotal = returnTotal!!
            }
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    /** The server's total number of matches; 0 when it was not asked for. */
    val totalCount: Long
        get() = response!!.totalCount

    /** The users of this page, as strangers of the server that answered. */
    val publicUsers: List<User>
        get() {
            // The reply's from JID names the answering server. Without it the strangers are built
            // with a null server id.
            val server = if (from == null) null else AppConfigManager.getInstance().getServerIdByDomain(from.toString())
            val users = ArrayList<User>()
            // This needs a parsed reply, because response!! throws when decoding failed, and
            // totalCount does the same. Entries for which generateAStranger returns null are
            // logged and skipped, so the list can be shorter than the page.
            for (info in response!!.usersList) {
                val user: User? = UserManager.getInstance().generateAStranger(info, false, server)
                if (user != null) {
                    users.add(user)
                } else {
                    Logger.w(TAG, "user is null:$info")
                }
            }
            return users
        }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.PublicUserQueryResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<QueryPublicUserStanza>() {
        override fun iQInstance(): QueryPublicUserStanza {
            return QueryPublicUserStanza()
        }
    }

    companion object {
        const val ELEMENT = "publicuserquery"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/publicuserquery"
        private const val TAG = "QueryPublicUserStanza"
    }
}
