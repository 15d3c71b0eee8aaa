/*
 * Queries the online desktop sessions with a get-type IQ and turns the reply into session objects.
 * parseResults decodes the Base64 reply into a protobuf response. Only when its return code is 0
 * does it record mTotalCount and fill mOnlineSessions through SessionManager. Callers read both
 * through the getters once parsing is done. Provider creates the incoming instance with isSend
 * false and no from/to.
 */
package im.smack

import app.comm.Base64Util
import app.im.module.OnlineSession
import ak.im.sdk.manager.SessionManager
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.xmlpull.v1.XmlPullParser

class QueryOnlineSessionsIQ(private val isSend:Boolean,ft:IQFromTo?):AKIQ("desktopsession","http://messenger.example/protocol/xmpp/iq/onlinedesktopsessions",ft) {
    init {
        type = IQ.Type.get
    }
    private var mResult:String?=null
    private var mResponse:Akeychat.DesktopSessionGetResponse?=null
    /**
     * Set from the protobuf entry count, not from the built list, so it can exceed the list size
     * when entries are skipped.
     */
    private var mTotalCount:Long=0
    private var mOnlineSessions:MutableList<OnlineSession>?=null
    private val TAG:String= "QueryOnlineSessionsIQ"
    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend){
            mResult?.let { xml.optElement("result",it) }
        }
        return xml
    }

    fun getmOnlineSessions(): List<OnlineSession>? {
        return mOnlineSessions
    }

    fun getmTotalCount(): Long {
        return mTotalCount
    }

    override fun parseResults(parser: XmlPullParser) {
        try {
            mResult=parser.text
            mResponse=Akeychat.DesktopSessionGetResponse.parseFrom(Base64Util.decode(mResult))
            val localResponse = mResponse ?: return
            // On a fresh instance, a nonzero return code leaves mOnlineSessions null and
            // mTotalCount at 0.
            if (localResponse.result.returnCode==0){
                if (mOnlineSessions==null){
                    mOnlineSessions= mutableListOf()
                }
                mTotalCount=localResponse.desktopsessionsCount.toLong()
                for (info in localResponse.desktopsessionsList){
                    if (info != null) {
                        // Each entry is converted in its own try, so a thrown error or a null from
                        // generateOneSession skips only that entry. For example, 3 entries with
                        // one failure give a list of 2 while mTotalCount is 3.
                        try {
                            val oSession= SessionManager.getInstance().generateOneSession(info)
                            oSession?.let {
                                mOnlineSessions!!.add(it)
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            Logger.w(TAG,"encounter excp in parse results"+e.message)
        }

    }


    class Provider:AbstractIQProvider<QueryOnlineSessionsIQ>(){
        companion object {
            internal var tag: String = "QueryOnlineSessionsIQ"
                private set
        }
        override fun iQInstance(): QueryOnlineSessionsIQ {
            return QueryOnlineSessionsIQ(false,null)
        }

    }
}
