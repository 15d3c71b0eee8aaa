/*
 * Sends one request carrying a version code for each requested sync type and keeps the server's
 * combined answer. The sending constructor stores the type-to-version array.
 * getIQChildElementBuilder copies each entry into the matching field of an AllSyncRequest and
 * sends it encoded as a "req" child. The Provider's empty instance instead takes the reply text in
 * parseResults, decoded into an AllSyncResponse that getmAllSyncResponse returns.
 */
package im.smack

import ak.im.utils.Logger
import android.util.SparseArray
import app.comm.Base64Util
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

/**
 * Asks the server for every data section that is newer than the local version codes. The keys of
 * the array are the sync types 1 to 9 (public, private, assistant, friends, groups, license,
 * channels, global params, servers); only the types present are requested.
 */
class SyncInfoIQ : AKIQ {
    private var isSend = false
    /**
     * Keyed by sync type, valued by the local version code; it must be non-null whenever isSend is
     * true, as getIQChildElementBuilder dereferences it with !!.
     */
    private var versions: SparseArray<Long>? = null
    private var result: String? = null
    private var response: Akeychat.AllSyncResponse? = null

    /** The Provider's instance for a reply. */
    constructor() : super(ELEMENT, NAMESPACE, null)

    constructor(types: SparseArray<Long>) : super(ELEMENT, NAMESPACE, null) {
        type = IQ.Type.get
        isSend = true
        versions = types
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.AllSyncRequest.newBuilder()
            val types = versions!!
            // Walks the array by index, and keyAt gives keys in ascending order; for example
            // {2→15, 4→3} sets userPrivateVersioncode to 15 and friendsVersioncode to 3 and leaves
            // every other field unset.
            for (i in 0 until types.size()) {
                val versionCode = types.valueAt(i)
                // A key outside 1 to 9 matches no branch and is dropped without notice.
                when (types.keyAt(i)) {
                    1 -> builder.userPublicVersioncode = versionCode
                    2 -> builder.userPrivateVersioncode = versionCode
                    3 -> builder.akeyXiaomiVersioncode = versionCode
                    4 -> builder.friendsVersioncode = versionCode
                    5 -> builder.mucRoomsVersioncode = versionCode
                    6 -> builder.licenseVersioncode = versionCode
                    7 -> builder.channelsVersioncode = versionCode
                    8 -> builder.globalParamsVersioncode = versionCode
                    9 -> builder.serversVersioncode = versionCode
                }
            }
            xml.optElement("req", Base64Util.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }

    /**
     * Null until a reply has been parsed, or when decoding it failed.
     */
    fun getmAllSyncResponse(): Akeychat.AllSyncResponse? {
        return response
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            response = Akeychat.AllSyncResponse.parseFrom(Base64Util.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(TAG, "encounter excp in parse results " + e.message)
        }
    }

    class Provider : AbstractIQProvider<SyncInfoIQ>() {
        override fun iQInstance(): SyncInfoIQ {
            return SyncInfoIQ()
        }
    }

    companion object {
        const val ELEMENT = "allsync"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/allsync"
        private const val TAG = "SyncInfoIQ"
    }
}
