/*
 * Builds and reads an IQ of type get that asks for the basic profiles of users given by name. The
 * public constructor marks the packet as outgoing, so the child element carries a base64-encoded
 * protobuf request. The private constructor serves the provider for replies. There, parseResults
 * decodes the base64 text into a response, and publicUsers turns each entry into a stranger User
 * tagged with a server id taken from the sender address.
 */
package im.smack

import app.comm.Base64Util
import app.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * 查询陌生人资料 iq
 */

class QueryStrangerUser : AKIQ {
    private var isSend: Boolean = false
    private var response: Akeychat.UsersBasicInfoQueryResponse? = null
    /**
     * 查询出来的用户
     */
    private val queriedUsers: MutableList<User> = mutableListOf()


    /*** 待搜索的名字*/
    private val names: List<String>
    private var resultXml: String? = null



    private fun toUser(info: Akeychat.StrangerInfo?): User? {
        return if(info==null) {
            Logger.w(tag,"info is null")
            null
        } else {
            // The server id is looked up from this IQ's from address, so a meaningful result needs
            // a received IQ that has its sender set.
            val server=AppConfigManager.getInstance().getServerIdByDomain(from.toString())
            UserManager.getInstance().generateAStranger(info,false, server)
        }
    }


    private constructor() : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        isSend = false
        // Reply instances have no names to send. Because isSend is false, the builder writes the
        // stored result instead of a request.
        names = ArrayList()
    }

    constructor(names: List<String>, ft: IQFromTo) : super(ELEMENT, NAMESPACE, ft) {
        type = IQ.Type.get
        isSend = true
        this.names = names
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.UsersBasicInfoQueryRequest.newBuilder()
            builder.addAllUsernameList(names.asSequence().map { s ->
                   if (s.contains("@"))
                       // Only the part before the first at sign is sent. For example, "alice@host"
                       // becomes "alice", while "bob" passes through unchanged.
                       s.split("@").toTypedArray()[0]
                   else
                          s
                    }
                    .toList()
            )


            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else if (resultXml != null) {
            xml.optElement("result", resultXml)
        }
        return xml
    }

    val publicUsers: List<User>
        get() {
            // This needs a successful parseResults, or the !! throws. Every read of this property
            // rebuilds the same list from the response.
            queriedUsers.clear()
            for (info in response!!.userBasicInfoListList) {
                if (info != null) {
                    val user: User? = toUser(info)
                    if (user != null) {
                        queriedUsers.add(user)
                    } else {
                        Logger.w(tag,"user is null:$info")
                    }
                }
            }
            return queriedUsers
        }

    override fun parseResults(parser: XmlPullParser) {
        try {
            // The element text is expected to be base64 of the protobuf response. It is kept so
            // that a parsed reply can be written back as a result element.
            resultXml = parser.text
            response = Akeychat.UsersBasicInfoQueryResponse.parseFrom(Base64Util.decode(resultXml))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    class QueryStrangerUserProvider : AbstractIQProvider<QueryStrangerUser>() {
        /**
         * The provider creates reply instances through the private constructor, which leaves the
         * names list empty.
         */
        override fun iQInstance(): QueryStrangerUser {
            return QueryStrangerUser()
        }
    }

    companion object {

        val NAMESPACE = "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery"
        val ELEMENT = "usersbasicinfoquery"
        private const val tag = "QueryStrangerUser"
    }
}
