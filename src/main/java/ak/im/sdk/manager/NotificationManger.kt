/*
 * Builds the display text and notify flag for friend and group notifications, and pages
 * notification rows out of the message history table. A notification bean names a requester, a
 * receiver and an operator. getNoticeJidsArray turns these into JIDs and handleStrangerUser looks
 * up their user records. parseNotificationBean2Hint and setNotificationMoreInfo then compare those
 * JIDs with the current user to choose a hint string or set needNoticeUser.
 * queryNotificationListWithRx wraps the paged SQL query in an Observable, and the single instance
 * is reached through the companion's lazy holder.
 */
package ak.im.sdk.manager

import ak.app.ApplicationContext
import ak.common.StringRes
import ak.im.modules.display_name.DisplayNameHelper
import ak.im.utils.Logger
import app.im.module.ChatMessage
import app.im.module.NotificationBean
import app.im.module.User
import android.text.TextUtils
import io.reactivex.Observable

/**
 *
 * 注意，此类采用单例。
 */

class NotificationManger private constructor() {

    var notificationChatMsg:ChatMessage?=null

    /**
     * get notification contact
     */
     var notificationWith:String=""
    get() {
        if (field.isEmpty()) {
            field = NOTIFICAITON_JID + "@" + notification_ + AppConfigManager.getInstance().server.xmppDomain
        }
        return field
    }
        /**
         * Outside code can only read the address; the getter above is the only place that fills
         * it.
         */
        private set

    companion object {
        private const val NOTIFICAITON_JID = "notification_friendsandmucrooms"
        private const val notification_ = "notification."
        private val instanceLazy: Lazy<NotificationManger>
        val instance: NotificationManger
            get() = instanceLazy.value

        /**
         * A lazy delegate in its default mode is synchronized, and Holder.INSTANCE is created only
         * when Holder is first touched, so one instance is built on the first read of instance.
         */
        init {
            instanceLazy = lazy { Holder.INSTANCE }
        }
    }

    /**
     * The holder object keeps construction out of the companion's own initialization; the private
     * constructor leaves this as the only place an instance is made.
     */
    private object Holder {
        val INSTANCE = NotificationManger()
    }

    /**
     * Pages notification-session rows that are not hidden, newest first, optionally narrowed to
     * friend or group types. frontIndex becomes the number of rows skipped and offset the number
     * of rows returned. A failed query yields an empty list instead of an exception.
     */
    private fun queryNotificationListForInit(
        frontIndex: Int, offset: Int,
        notificationListType: String
    ): List<ChatMessage> {
        // An empty filter means every notification type is returned; only the two known list types
        // set a prefix.
        var sqlFilterType: String? = ""
        var list: List<ChatMessage> = ArrayList()
        when (notificationListType) {
            "type_notification_fragment_friend" -> {
                sqlFilterType = "friendsandmucrooms_notification.friend"
                Logger.d("NotificationManger", "sqlFilterType is $sqlFilterType")
            }

            "type_notification_fragment_group" -> {
                sqlFilterType = "friendsandmucrooms_notification.mucroom"
                Logger.d("NotificationManger", "sqlFilterType is $sqlFilterType")
            }

            else -> Logger.d("NotificationManger", "sqlFilterType is All")
        }
        // LIKE with a trailing % is a prefix match, so "friendsandmucrooms_notification.friend%"
        // covers friend_request, friend_request_accepted, friend_deleted and the other friend
        // types. The string is always built but is appended only when a prefix was chosen.
        val sqlFilter =
            " AND type LIKE \"" + sqlFilterType + "%\" "
        val sql = StringBuilder()
        try {
            sql.append("SELECT * from(")
                .append("SELECT * FROM ")
                .append("im_msg_his").append(" WHERE ")
                .append("chatType = \"session_type_notification\" ")
                .append(" AND status!=\"hide\" ")
            // sqlFilterType is never assigned null above, so the !! does not throw here.
            if (sqlFilterType!!.isNotEmpty()) {
                sql.append(sqlFilter)
                Logger.d("NotificationManger", "sqlFilter is $sqlFilter")
            }
            // In SQLite, "LIMIT a, b" skips a rows and returns at most b. For example, frontIndex
            // 20 and offset 10 return the 21st to 30th newest rows.
            sql.append(" ORDER BY timestamp DESC  LIMIT ? , ? )")
            Logger.i(
                "NotificationManger",
                "query approval notification sql:$sql"
            )

            val startTime = System.currentTimeMillis()

            // A negative count is clamped to 0 and so returns an empty page. This matters because
            // SQLite treats a negative LIMIT as no limit at all.
            var rightLimit = offset
            if (rightLimit < 0) {
                rightLimit = 0
            }
            // Both bind values are passed as strings, and a null result is replaced by an empty
            // list so callers never see null.
            list = MessageManager.getInstance().queryForList(
                MessageManager.getInstance().chatMessageRowMapper,
                sql.toString(),
                "$frontIndex",
                "$rightLimit"
            )
                ?: java.util.ArrayList()
            val endTime = System.currentTimeMillis()
            Logger.d("NotificationManger", "sql is $sql")
            Logger.w(
                "NotificationManger",
                "query time diff:" + (endTime - startTime) + ",count:" + list.size
                    .toString() + ",left limit:" + frontIndex + ",right limit:" + rightLimit
            )
        } catch (e: Exception) {
            // Any exception leaves list as the empty list it started with, so the method still
            // returns normally.
            Logger.e("NotificationManger", "query message list excp")
            e.printStackTrace()
        }

        return list
    }

    /**
     * Resolves the three parties to users and works out which role the current user plays. It then
     * picks a string resource per notification type and role, optionally adding a friend or group
     * prefix. An unmatched role combination returns the empty string.
     */
    fun parseNotificationBean2Hint(
        notificationBean: NotificationBean,
        notificationType: String, needPrefix: Boolean = false
    ): String {
        // This performs the same three lookups with the second argument true before the lookups
        // below pass false.
        handleStrangerUser(notificationBean)
        var hint: String = ""
        val requester: User?
        val receiver: User?
        val operator: User?
        val noticeJidsArray: Array<String?> =
            instance.getNoticeJidsArray(notificationBean)
        // Indexes follow the order set in getNoticeJidsArray: 0 is the receiver, 1 the requester
        // and 2 the operator.
        val receiverJid: String? = noticeJidsArray[0]
        val requesterJid: String? = noticeJidsArray[1]
        val operatorJid: String? = noticeJidsArray[2]
        // The server id is taken from the party's JID; with no JID the lookup gets a null server
        // id.
        val requesterServerId: String? = if (requesterJid.isNullOrEmpty()) {
            null
        } else {
            AppConfigManager.getInstance().getServerIdByJid(requesterJid)
        }
        // An empty name leaves the user null. The branches below then either skip the hint or fill
        // the name slot with an empty string.
        requester = if (notificationBean.requester!!.isEmpty()) {
            null
        } else {
            UserManager.getInstance()
                .getUserInfoByName(notificationBean.requester, false, false, requesterServerId)
        }
        val operatorServerId: String? = if (operatorJid.isNullOrEmpty()) {
            null
        } else {
            AppConfigManager.getInstance().getServerIdByJid(operatorJid)
        }
        operator = if (notificationBean.operator!!.isEmpty()) {
            null
        } else {
            UserManager.getInstance()
                .getUserInfoByName(notificationBean.operator, false, false, operatorServerId)
        }
        val receiverServerId: String? = if (receiverJid.isNullOrEmpty()) {
            null
        } else {
            AppConfigManager.getInstance().getServerIdByJid(receiverJid)
        }
        receiver =
            if (notificationBean.receiver!!.isEmpty()) {
                null
            } else {
                UserManager.getInstance()
                    .getUserInfoByName(notificationBean.receiver, false, false, receiverServerId)
            }

        // mucRoomName
        val mucRoomName: String? = notificationBean.groupNickName
        // Each branch below tests these flags in a fixed order. If the current user matches
        // several roles, the earliest test in that branch decides the text.
        val checkReceiver: Boolean = UserManager.getInstance().checkIsMe(receiverJid)
        val checkRequester: Boolean = UserManager.getInstance().checkIsMe(requesterJid)
        val checkOperator: Boolean = UserManager.getInstance().checkIsMe(operatorJid)
        when (notificationType) {
            "friendsandmucrooms_notification.mucroom_request" -> if (checkRequester) {
                hint = ApplicationContext.get().getString(
                    StringRes.notification_mucroom_request_requester,
                    mucRoomName
                )
            } else {
                // When the current user did not ask to join and the requester could not be
                // resolved, the hint stays empty.
                if (requester != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_mucroom_request_receiver,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester),
                        mucRoomName
                    )
                }
            }

            "friendsandmucrooms_notification.mucroom_request_accepted" -> if (checkRequester && operator != null) {
                // If none of the three conditions holds, for example when the current user is the
                // operator but the requester is unknown, the hint stays empty.
                hint = ApplicationContext.get().getString(
                    StringRes.notification_mucroom_request_accepted_requester,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                )
            } else if (checkOperator && requester != null) {
                hint = ApplicationContext.get().getString(
                    StringRes.notification_mucroom_request_accepted_receiver_me,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                )
            } else if (requester != null && operator != null) {
                hint = ApplicationContext.get().getString(
                    StringRes.notification_mucroom_request_accepted_receiver_other,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator),
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                )
            }

            "friendsandmucrooms_notification.mucroom_request_rejected" -> if (checkRequester) {
                // An unresolved operator still yields a hint, with an empty string in the name
                // slot.
                if (operator != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_mucroom_request_rejected_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator)
                    )
                } else {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_mucroom_request_rejected_requester, ""
                    )
                }
            } else if (checkOperator) {
                if (requester != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_mucroom_request_accepted_rejected_me,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                } else {
                    hint = ApplicationContext.get()
                        .getString(StringRes.notification_mucroom_request_accepted_rejected_me, "")
                }
            } else if (requester != null && operator != null) {
                // A third party sees this hint only when both the operator and the requester are
                // known; otherwise it stays empty.
                hint = ApplicationContext.get().getString(
                    StringRes.notification_mucroom_request_accepted_rejected_other,
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator),
                    DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                )
            }

            "friendsandmucrooms_notification.friend_request" -> if (checkRequester) {
                // Friend types only give text to the requester or the receiver. Any other current
                // user gets an empty hint.
                if (receiver != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_hint_friend_request_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiver)
                    )
                } else {
                    hint = ApplicationContext.get()
                        .getString(StringRes.notification_hint_friend_request_requester, "")
                }
            } else if (checkReceiver) {
                if (requester != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_hint_friend_request_receiver,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                } else {
                    hint = ApplicationContext.get()
                        .getString(StringRes.notification_hint_friend_request_receiver, "")
                }
            }

            "friendsandmucrooms_notification.friend_request_accepted" -> if (checkRequester) {
                if (receiver != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_accepted_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiver)
                    )
                } else {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_accepted_requester, ""
                    )
                }
            } else if (checkReceiver) {
                if (requester != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_accepted_receiver,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                } else {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_accepted_receiver, ""
                    )
                }
            }

            "friendsandmucrooms_notification.friend_request_rejected" -> if (checkRequester) {
                if (receiver != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_rejected_requester,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(receiver)
                    )
                } else {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_rejected_requester, ""
                    )
                }
            } else if (checkReceiver) {
                if (requester != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_rejected_receiver,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                } else {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_request_rejected_receiver, ""
                    )
                }
            }

            "friendsandmucrooms_notification.friend_deleted" -> if (checkReceiver) {
                // Only the receiver of a deletion gets text. On the requester side the case is
                // only logged and the hint stays empty.
                if (requester != null) {
                    hint = ApplicationContext.get().getString(
                        StringRes.notification_friend_deleted_receiver,
                        DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(requester)
                    )
                } else {
                    hint = ApplicationContext.get()
                        .getString(StringRes.notification_friend_deleted_receiver, "")
                }
            } else if (checkRequester) {
                Logger.e(
                    "NotificationManger",
                    "please check data, notification_friend_deleted_requester should not have notification"
                )
            }

            "friendsandmucrooms_notification.mucroom_quit" -> if (notificationBean.exitGroupType == "kick") {
                // Only an exit type of "kick" produces a hint; any other exit type is logged and
                // leaves the hint empty.
                hint = ApplicationContext.get().getString(
                    StringRes.notification_mucroom_quit_receiver,
                    mucRoomName
                )
            } else {
                Logger.e(
                    "NotificationManger", "please check data, type value " +
                        notificationBean.exitGroupType + " should not be here"
                )
            }

            "friendsandmucrooms_notification.mucroom_destroyed" -> hint = ApplicationContext.get()
                .getString(StringRes.notification_mucroom_destroyed_receiver, mucRoomName)
            else -> {
                Logger.e("NotificationManger", "unKnow notification type : $notificationType")
                // Unknown types get the default hint, and the prefix step below logs them a second
                // time unless the type string still starts with one of the two known prefixes.
                hint =
                    ApplicationContext.get().getString(StringRes.notification_default_hint)
            }
        }
        // The prefix is chosen by type family and added even when the hint is empty. For example,
        // "friendsandmucrooms_notification.friend_request" with needPrefix true yields the friend
        // prefix followed by the friend request text.
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            if (needPrefix) {
                hint = ApplicationContext.get().getString(StringRes.friend_notify_prefix) + hint
            }
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            if (needPrefix) {
                hint = ApplicationContext.get().getString(StringRes.group_notify_prefix) + hint
            }
        } else {
            Logger.e("NotificationManger", "unKnow notification type : $notificationType")
        }
        return hint
    }

    /**
     * 得到消息体中包含的各个jid（receiver、requester、operator）
     */
    fun getNoticeJidsArray(notificationBean: NotificationBean): Array<String?> {
        var receiverJid: String? = null
        receiverJid = if (!TextUtils.isEmpty(notificationBean.receiverJid)) {
            notificationBean.receiverJid
        } else {
            // Reached only when receiverJid is null or empty.
            if (notificationBean.receiver!!.isEmpty()) {
                null
            } else {
                UserManager.getStrJid(notificationBean.receiver, null)
            }
        }
        var requesterJid: String? = null
        requesterJid = if (!TextUtils.isEmpty(notificationBean.requesterJid)) {
            notificationBean.requesterJid
        } else {
            if (notificationBean.requester!!.isEmpty()) {
                null
            } else {
                UserManager.getStrJid(notificationBean.requester, null)
            }
        }
        var operatorJid: String? = null
        if (!TextUtils.isEmpty(notificationBean.operatorJid)) {
            operatorJid = notificationBean.operatorJid
        } else {
            if (notificationBean.operator!!.isEmpty()) {
                operatorJid = null
            } else {
                operatorJid = UserManager.getStrJid(notificationBean.operator, null)
            }
        }
        return arrayOf<String?>(receiverJid, requesterJid, operatorJid)
    }

    /**
     * Looks up every party whose name is non-empty, passing true as the second argument. Both
     * parseNotificationBean2Hint and setNotificationMoreInfo call it before their own role checks.
     */
    fun handleStrangerUser(notificationBean: NotificationBean) {
        val noticeJidsArray: Array<String?> =
            instance.getNoticeJidsArray(notificationBean)
        val requesterJid: String? = noticeJidsArray[1]
        val receiverJid: String? = noticeJidsArray[0]
        val operatorJid: String? = noticeJidsArray[2]
        // Unlike the operator and receiver branches, the requester's server id is fetched before
        // the name is checked, so it is requested even when the requester is empty, possibly with
        // a null JID.
        val requesterServerId: String? = AppConfigManager.getInstance()
            .getServerIdByJid(requesterJid)
        if (notificationBean.requester!!.isNotEmpty()) {
            UserManager.getInstance()
                .getUserInfoByName(notificationBean.requester, true, false, requesterServerId)
        }
        if (notificationBean.operator!!.isNotEmpty()) {
            val operatorServerId: String? = AppConfigManager.getInstance()
                .getServerIdByJid(operatorJid)
            UserManager.getInstance()
                .getUserInfoByName(notificationBean.operator, true, false, operatorServerId)
        }
        if (notificationBean.receiver!!.isNotEmpty()) {
            val receiverServerId: String? = AppConfigManager.getInstance()
                .getServerIdByJid(receiverJid)
            UserManager.getInstance()
                .getUserInfoByName(notificationBean.receiver, true, false, receiverServerId)
        }
    }

    /**
     * Matches the given name against the current user's name rather than comparing JIDs through
     * checkIsMe. An empty name returns false and logs at debug level.
     */
    fun isOperator(operator: String): Boolean {
        if (TextUtils.isEmpty(operator)) {
            Logger.d("NotificationManger", "operator is empty")
            return false
        }
        val user: User = UserManager.getInstance().getUserMe()
        return if ((user.name == operator)) {
            true
        } else false
    }

    /**
     * Same name comparison as isOperator, applied to a receiver name.
     */
    fun isReceiver(receiver: String): Boolean {
        if (TextUtils.isEmpty(receiver)) {
            Logger.d("NotificationManger", "receiver is empty")
            return false
        }
        val user: User = UserManager.getInstance().getUserMe()
        return if ((user.name == receiver)) {
            true
        } else false
    }

    /**
     * Same name comparison as isOperator, applied to a requester name.
     */
    fun isRequester(requester: String): Boolean {
        if (TextUtils.isEmpty(requester)) {
            Logger.d("NotificationManger", "requester is empty")
            return false
        }
        val user: User = UserManager.getInstance().getUserMe()
        return if ((user.name == requester)) {
            true
        } else false
    }

    /**
     * Gives the list title for a notification type by its family prefix. Types outside both
     * families keep the default hint text and are logged.
     */
    fun getSystemNoticeTile(notificationType: String): String {
        var hint: String = (ApplicationContext.get()
            .getString(StringRes.notification_default_hint))
        if (notificationType.startsWith("friendsandmucrooms_notification.friend")) {
            hint = ApplicationContext.get().getString(StringRes.friend_notify)
        } else if (notificationType.startsWith("friendsandmucrooms_notification.mucroom")) {
            hint = ApplicationContext.get().getString(StringRes.group_notify)
        } else {
            Logger.e("NotificationManger", "unKnow notification type : $notificationType")
        }
        return hint
    }

    fun queryNotificationListWithRx(
        frontIndex: Int, offset: Int,
        notificationListType: String
    ): Observable<List<ChatMessage>> {
        // The query runs again on each subscription, on whatever thread the subscriber uses, and
        // emits exactly one list before completing. Query failures are caught inside
        // queryNotificationListForInit, so subscribers get an empty list rather than onError.
        return Observable.create<List<ChatMessage>> { s ->
            s.onNext(queryNotificationListForInit(frontIndex, offset, notificationListType))
            s.onComplete()
        }
    }

    /**
     * Adds more info to the notification bean: the notification type and the 'need notice user' field.
     */
    fun setNotificationMoreInfo(notificationBean: NotificationBean, notificationType: String) {
        // User lookups run first, then the type is stored on the bean before needNoticeUser is
        // derived from the current user's role.
        handleStrangerUser(notificationBean)
        notificationBean.notificationType = notificationType

        val noticeJidsArray: Array<String?> =
            instance.getNoticeJidsArray(notificationBean)
        val receiverJid: String? = noticeJidsArray[0]
        val requesterJid: String? = noticeJidsArray[1]

        val checkReceiver: Boolean = UserManager.getInstance().checkIsMe(receiverJid)
        val checkRequester: Boolean = UserManager.getInstance().checkIsMe(requesterJid)

        // Request types notify everyone but the sender, group accept and reject notify only the
        // requester, and friend accept and reject notify everyone but the receiver. Every other
        // type notifies. For example, a friend_request_accepted where the current user is the
        // receiver sets needNoticeUser to false.
        when (notificationType) {
            "friendsandmucrooms_notification.mucroom_request" -> notificationBean.needNoticeUser =
                !checkRequester

            "friendsandmucrooms_notification.mucroom_request_accepted" -> notificationBean.needNoticeUser =
                checkRequester

            "friendsandmucrooms_notification.mucroom_request_rejected" -> notificationBean.needNoticeUser =
                checkRequester

            "friendsandmucrooms_notification.friend_request" -> notificationBean.needNoticeUser =
                !checkRequester

            "friendsandmucrooms_notification.friend_request_accepted" -> notificationBean.needNoticeUser =
                !checkReceiver

            "friendsandmucrooms_notification.friend_request_rejected" -> notificationBean.needNoticeUser =
                !checkReceiver

            else -> notificationBean.needNoticeUser = true
        }
    }
}
