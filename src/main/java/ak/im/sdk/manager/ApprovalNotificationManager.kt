/*
 * Pages the approval notices stored in the im_msg_his history table, newest first, and turns a
 * single notice into a display hint. To build the hint it reads the workflow name and user
 * nicknames, and first starts a stranger lookup for any name that is not a friend so that user's
 * record can be filled in. The peer address for notifications is built once from the server's XMPP
 * domain and kept in with. The manager is a lazily created singleton.
 */
package ak.im.sdk.manager

import ak.common.StringRes
import app.im.module.ChatMessage
import app.im.module.IMMessage
import ak.im.utils.Logger
import ak.im.utils.StringUtils
import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ApprovalNotificationManager private constructor() {

    private object InstanceHolder {
        val INSTANCE = ApprovalNotificationManager()
    }

    companion object {
        val instance: ApprovalNotificationManager by lazy { InstanceHolder.INSTANCE }
    }
    /**
     * Stays empty until getApprovalNotificationWith first runs; once it holds a non-empty value,
     * that value is returned as is.
     */
    var with = ""

    internal fun queryApprovalNotificationList(left: Int, right: Int): List<ChatMessage> {
        val list: MutableList<ChatMessage>
        list = ArrayList()
        val stringBuilder = StringBuilder()
        try {
            // LIMIT ?, ? takes an offset and then a row count, so left is the number of rows to
            // skip and right is the most rows to return; rows with status hide are excluded.
            stringBuilder.append("SELECT * from(")
                .append("SELECT * FROM ").append("im_msg_his").append(" WHERE ")
                .append("chatType = \"approval_notice\" ").append(" AND status!=\"hide\" ")
                .append(" ORDER BY timestamp DESC ").append(" LIMIT ? , ? )")
            Logger.i("ApprovalNotificationManger", "query approval notification sql:$stringBuilder")
            val beginTime = System.currentTimeMillis()
            // In SQLite a negative LIMIT count means no limit, so a negative right is clamped to
            // 0, which returns no rows.
            val newRight = if (right >= 0) {
                right
            } else {
                0
            }

            val listForQuery: MutableList<ChatMessage>?  = MessageManager.getInstance().queryForList(
                MessageManager.getInstance().chatMessageRowMapper,
                stringBuilder.toString(),
                *arrayOf("$left", "$newRight")
            )
            // A null result gives an empty list, and so does any exception (through the catch
            // below), so callers never get null.
            val listTmp = listForQuery ?: ArrayList<ChatMessage>()
            Logger.w("ApprovalNotificationManger",
                "query time diff:" + (System.currentTimeMillis() - beginTime) + ",count:" + listTmp.size + ",left limit:"
                        + left + ",right limit:" + newRight)
            return listTmp
        } catch (e: Exception) {
            Logger.w("ApprovalNotificationManger", "query message list excp")
            e.printStackTrace()
        }

        return list
    }

    fun getApprovalNotificationWith(): String {
        if (with.isEmpty()) {
            val serverConfig = AppConfigManager.getInstance().server
            with = "notification_workflow" + "@notification." + serverConfig.xmppDomain
        }
        return with
    }

    fun parseApprovalNotificationBean2Hint(approvalNoticeInfo: IMMessage.ApprovalNoticeInfo<*>?): String {
        fetchStrangerIfNotFriend(approvalNoticeInfo?.author)
        var hint = ""
        val baseWorkflow = WorkflowManager.instance.getBaseWorkflowById(approvalNoticeInfo?.workflowdefineid ?: "")
        val workflowName = baseWorkflow?.name
        val applicant = UserManager.getInstance().getUserInfoByName(approvalNoticeInfo?.author, false, false, null)
        val applicantNickname = applicant?.nickName
        val meName = UserManager.getInstance().userMe.name
        // A null notice, or any status other than the four handled here, leaves the hint empty.
        // The !! calls cannot fail, because a matched status means the notice is non-null.
        when (approvalNoticeInfo?.status) {
            "accepted" -> hint = if (meName == approvalNoticeInfo!!.author) {
                StringUtils.getStrByResId(StringRes.session_approval_agree, workflowName)
            } else {
                StringUtils.getStrByResId(
                    StringRes.approval_notification_hint_agreed,
                    applicantNickname,
                    workflowName
                )
            }
            "rejected" -> hint =
                StringUtils.getStrByResId(StringRes.session_approval_rejected, workflowName)
            "processing" -> hint =
                StringUtils.getStrByResId(StringRes.approval_notification_hint, applicantNickname, workflowName)
            "someone_accepted" -> {
                // This case names the operator, not the applicant, so the operator is also checked
                // as a possible stranger; a missing nickname becomes "".
                fetchStrangerIfNotFriend(approvalNoticeInfo!!.operator)
                val operatorNickName = UserManager.getInstance().getUserInfoByName(approvalNoticeInfo.operator, false, false, null)?.nickName
                hint = StringUtils.getStrByResId(StringRes.approval_notification_hint_so_agreed, operatorNickName ?: "")
            }
        }
        return hint
    }

    fun queryApprovalNotificationListWithRx(left: Int, right: Int): Observable<List<ChatMessage>> {
        return Observable.create(ApprovalListSubscriber(this,left, right))
    }

    @SuppressLint("CheckResult")
    private fun fetchStrangerIfNotFriend(n: String?) {
        if (n == null) return
        val userManager = UserManager.getInstance()
        // Holds at most one name, and only when that name is not a friend. The subscription is not
        // kept, and a failed lookup is only logged.
        val newStrangers: MutableList<String>? = ArrayList()
        if (!userManager.isMyFriend(n, null)) {
            newStrangers!!.add(n)
        }
        if (newStrangers!!.size > 0) {
            UserManager.getInstance().queryStrangerUser(newStrangers).subscribe(StrangerListConsumer, Consumer<Throwable> { e ->
                Logger.w("ApprovalNotificationManger", "query stranger failed:" + e.message)
            })
        }
    }
}
