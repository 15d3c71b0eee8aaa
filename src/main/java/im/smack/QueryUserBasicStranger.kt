/*
 * Sends and reads an IQ of type get that looks up users with a single search filter. With a search
 * key, the child element carries a base64-encoded protobuf request holding that filter. The
 * no-argument constructor, used by the provider, builds a reply holder. parseResults decodes the
 * reply text into a response, which strangersResponse exposes unchanged. getmQueryedUsers converts
 * the response entries into stranger Users keyed by name, so getUser can find them afterwards.
 */
package im.smack

import app.comm.Base64Util
import app.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Logger
import ak.im.utils.StringUtils
import com.asim.protobuf.Akeychat.UserBasicGetRequest
import com.asim.protobuf.Akeychat.UserBasicGetResponse
import com.asim.protobuf.Akeychat.UserBasicSearchInfo
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Query stranger or user basic info by a search filter
 */
class QueryUserBasicStranger : AKIQ {
    private var response: UserBasicGetResponse? = null

    /**
     * 查询出来的用户
     */
    private var queriedUsers: HashMap<String, User>? = null

    /**
     * 待搜索的名字
     */
    private val searchKey: String?
    private var resultXml: String? = null




    private fun toUser(info: UserBasicSearchInfo, jid: String): User? {
        var user: User? = null
        if (info.hasUser()){
            // The server id comes from the jid the caller passes in, which is this IQ's from
            // address.
            val server=AppConfigManager.getInstance().getServerIdByJid(jid)
            user=UserManager.getInstance().generateAStranger(info.user, true, server)
        }
        info.hasIsFriend()
        if (info.hasAkeyid()){
            user!!.akeyId=info.akeyid
        }
        return user
    }

    constructor() : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        searchKey = null
    }

    constructor(searchKEY: String, ft: IQFromTo) : super(ELEMENT, NAMESPACE, ft) {
        type = IQ.Type.get
        this.searchKey = searchKEY
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        // A non-null search key makes this a request. Otherwise the stored reply text, if any, is
        // written as a result. With neither, the element stays empty after the closing bracket.
        searchKey?.let{
            val builder = UserBasicGetRequest.newBuilder()
            builder.filter=it
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        }?:kotlin.run {
            resultXml?.let{
                xml.optElement("result", it)
            }
        }
        return xml
    }

    val strangersResponse: UserBasicGetResponse?
        get() = response

    /**
     * 根据用户名获取用户信息
     *
     * @param name 用户名
     * @return 有可能为null
     */
    fun getUser(name: String): User? {
        // This returns null until getmQueryedUsers has filled the map, and also for names that
        // StringUtils treats as empty.
        return if (StringUtils.isEmptyString(name)) null else queriedUsers?.get(name)
    }

    fun getmQueryedUsers(): HashMap<String, User>? {
        // This requires a successful parseResults first; otherwise response is null here.
        for (info in response!!.usersList) {
            if (info.user != null) {
                var user: User? = toUser(info,from.toString())
                // The map is created on the first entry only. A response with no users therefore
                // leaves it null, and the warning branch runs instead of an empty map being
                // returned.
                if (queriedUsers == null) {
                    queriedUsers = HashMap()
                }
                user?.let {
                    // Entries are keyed by user name, so a later entry with the same name replaces
                    // the earlier one.
                    queriedUsers!![it.name] = it
                }
            }
        }
        if (queriedUsers != null) {
            Logger.i(tag, "result:" + response!!.result
                    + " userList size:" + queriedUsers!!.size)
        } else {
            Logger.w(tag,"emtpy result or some err")
        }
        return queriedUsers
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            resultXml = parser.text
            response = UserBasicGetResponse.parseFrom(Base64Util.decode(resultXml))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    class QueryUserBasicStrangerProvider : AbstractIQProvider<QueryUserBasicStranger>() {
        override fun iQInstance(): QueryUserBasicStranger {
            return QueryUserBasicStranger()
        }
    }

    companion object {

        val NAMESPACE = "http://akey.im/protocol/xmpp/iq/userbasic"
        val ELEMENT = "userbasic"
        private const val tag = "QueryUserBasicStranger"
    }
}
