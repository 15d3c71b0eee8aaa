package im.smack

import ak.im.utils.Logger
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Queries one page of the organisation tree below a department: its child departments and, when
 * asked, the users directly in it. The caller stores the items it builds from the reply and their
 * counts on the reply itself.
 */
class QueryDepartmentStanza : AKIQ {
    private var isSend = false
    private var departmentId: Long = 0
    private var page = 0
    private var pageSize = 0
    private var queryUser = false
    private var result: String? = null
    private var response: Akeychat.PublicUserDepartmentResponse? = null
    private var mTotalCount: Long = 0

    /** Number of departments' members and users held in items. */
    @JvmField
    var count: Int = 0

    /** Server total plus the member counts of the child departments. */
    @JvmField
    var totalCount: Long = 0

    /** Child departments (OrganizationInfo) followed by users (User). */
    @JvmField
    var items: MutableList<Any>? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(departmentId: Long, page: Int, count: Int, queryUser: Boolean) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        isSend = true
        this.departmentId = departmentId
        this.page = page
        this.pageSize = count
        this.queryUser = queryUser
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.PublicUserDepartmentRequest.newBuilder()
            builder.departmentId = departmentId
            builder.page = page
            builder.count = pageSize
            builder.queryUser = queryUser
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    fun getmResponse(): Akeychat.PublicUserDepartmentResponse? {
        return response
    }

    fun setmTotalCount(totalCount: Long) {
        this.totalCount = totalCount
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.PublicUserDepartmentResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<QueryDepartmentStanza>() {
        override fun iQInstance(): QueryDepartmentStanza {
            return QueryDepartmentStanza()
        }
    }

    companion object {
        const val ELEMENT = "publicuserdepartment"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/publicuserdepartment"
        private const val TAG = "QueryDepartmentStanza"
    }
}
