/*
 * Shows the details of one friend or group-chat notification taken from NotificationManger: a
 * header, a person or group card, the attached reason, a status line and, for incoming requests,
 * an accept/reject bar. onCreate sets the layout, then init registers on EventBusHelper, renders
 * the held message through refreshView and builds the presenter that the accept and reject buttons
 * call. Results come back through handleFriendRequestResult and the onEventMainThread handlers,
 * which may close the page, open a chat or re-render. The chatMessage field keeps the message read
 * in init, and the buttons always act on it. The registration made in init is undone in onDestroy.
 */
package ak.im.ui.activity

import ak.common.ColorRes
import ak.common.DrawableRes
import ak.common.IdRes2
import ak.common.LayoutRes
import ak.common.StringRes
import ak.extension.ViewUtils
import ak.group.event.AddUserEvent
import ak.group.event.ChatMessageEvent
import ak.group.event.HandleJoinGroupRequestFinishEvent
import ak.group.event.RefreshNotificationDetailEvent
import app.im.module.ChatMessage
import app.im.module.Group
import app.im.module.NotificationBean
import app.im.module.User
import ak.im.modules.display_name.DisplayNameHelper
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.UserManager
import ak.im.ui.view.intfer.IHandleNotificationView
import ak.im.utils.ActivityUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger
import ak.presenter.IHandleNotificationPresenter
import app.presenter.impl.HandleNotificationImpl
import ak.view.CircleImageView

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

/**
 * Implements IHandleNotificationView so that HandleNotificationImpl, built with this activity in
 * init, can report back through showLoading and handleFriendRequestResult.
 */
class NotificationDetailsActivity : SwipeBackActivity(), IHandleNotificationView {

    /**
     * Set once in init from NotificationManger; if it stays null, nothing is rendered at start and
     * both approval buttons do nothing.
     */
    private var chatMessage: ChatMessage? = null
    /**
     * Created in init after the first render; the approval button listeners call it through a
     * null-safe call.
     */
    private var mPresenter: IHandleNotificationPresenter? = null

    @SuppressLint("SetTextI18n")
    private fun showAdditionalMsg(hasReason: Boolean, notificationBean: NotificationBean) {
        // The tips prefix is always shown, followed by either the reason or the "nothing attached"
        // text, so the line is never blank; for example, a reason "hi" yields tipsMsg + "hi".
        val tipsMsg = getString(StringRes.tips_msg)
        val nothing = getString(StringRes.nothing_attach)
        if (hasReason) findViewById<TextView>(IdRes2.mTVAdditionalMsg).text = tipsMsg + notificationBean.reason
        else findViewById<TextView>(IdRes2.mTVAdditionalMsg).text = tipsMsg + nothing
    }

    private fun setBackClickListener() {
       // The back icon only finishes the activity; no result is set.
       findViewById<ImageView>(IdRes2.mIVBack).setOnClickListener {
            closePage()
        }
    }

    private fun closePage() {
        finish()
    }

    /**
     * refreshView runs only when NotificationManger holds a message, but the presenter and the
     * approval listeners are set up either way.
     */
    private fun init() {
        setBackClickListener()
        EventBusHelper.register(this)
        chatMessage = NotificationManger.instance.notificationChatMsg
        chatMessage?.let {
            refreshView(it)
        }
        mPresenter = HandleNotificationImpl(this, this)
        initApprovalClickListener()
    }

    /**
     * Swaps the approval bar for the status line and posts a ChatMessageEvent with the handled
     * message. Only "allow" and "reject" set new status text; any other type leaves the previous
     * text in place.
     */
    override fun handleFriendRequestResult(chatMessage: ChatMessage, type: String) {
        ViewUtils.visible(findViewById<TextView>(IdRes2.mTVStatus))
        ViewUtils.gone(findViewById<LinearLayout>(IdRes2.mLayoutApproval))
        EventBusHelper.sendEvent(ChatMessageEvent(chatMessage, true))

        when (type) {
            "allow" -> findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.you_have_accepted_the_request)
            "reject" -> findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.you_have_rejected_the_request)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires requestWindowFeature before content is added, so it must come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_notification_detail)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init so that a finished activity stops receiving events.
        EventBusHelper.unregister(this)
    }

    fun onEventMainThread(event: HandleJoinGroupRequestFinishEvent) {
        // The progress dialog is dismissed first in every case. A literal "success" closes the
        // page, a null or empty error shows the generic network message, and any other value is
        // shown as the toast text itself.
        iBaseActivity.dismissPGDialog()
        val error = event.mError
        if ("success" == error) {
            closePage()
        } else if (error == null || error.isEmpty()) {
            iBaseActivity.showToast(getString(StringRes.net_err_op_failed))
        } else {
            iBaseActivity.showToast(error)
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshView(chatMessage: ChatMessage) {
        val notificationBean = chatMessage.notificationBean
        val notification_type = notificationBean.notificationType
        val hasReason = !TextUtils.isEmpty(notificationBean.reason)
        val nm = NotificationManger.instance

        // 数组的第一位为called，第二位为requester的jid
        val strings = nm.getNoticeJidsArray(notificationBean)
        val called = strings[0]
        val requesterJid = strings[1]
        // The third entry is the operator's jid. Each jid is mapped to a server id, which is then
        // used for the user lookups and avatar loading below.
        val operatorJid = strings[2]
        val cserverId = AppConfigManager.getInstance().getServerIdByJid(called)
        val rserverId = AppConfigManager.getInstance().getServerIdByJid(requesterJid)
        val oserverId = AppConfigManager.getInstance().getServerIdByJid(operatorJid)

        // Users are looked up by the bare names in the bean together with those server ids; any of
        // them may be null, which the branches below check.
        val requester = UserManager.getInstance().getUserInfoByName(notificationBean.requester, rserverId)
        val operator  = UserManager.getInstance().getUserInfoByName(notificationBean.operator, oserverId)
        val called1 = UserManager.getInstance().getUserInfoByName(notificationBean.receiver, cserverId)

        val group = GroupManager.getInstance().getGroupBySimpleName(notificationBean.mucroom)
        val groupNickName = notificationBean.groupNickName

        val isMeRequester: Boolean = UserManager.getInstance().checkIsMe(requesterJid)
        val isMeCalled: Boolean = UserManager.getInstance().checkIsMe(called)

        // Matching by prefix means every friend type (request, accepted, rejected, deleted) shares
        // this card logic. isMeCalled is checked before isMeRequester.
        if (notification_type.startsWith("friendsandmucrooms_notification." + "friend")) {
            AvatarManager.getInstance().loadImageFromResource(findViewById<CircleImageView>(IdRes2.mIVTitleImg),
                    DrawableRes.ic_avatar_notice_friends)
            findViewById<TextView>(IdRes2.mTVTitleName).setText(StringRes.friend_notify_message)
            if (isMeCalled && requester != null) {
                AvatarManager.getInstance().displayUserAvatar(notificationBean.requester,
                        findViewById<CircleImageView>(IdRes2.mIVAvatar),
                        rserverId)
                findViewById<TextView>(IdRes2.mTVName).text = DisplayNameHelper.getUserDisplayNameWithOrg(requester)
                findViewById<TextView>(IdRes2.mTVMoreInfo).text = requester.remark
                setUserClickListener(requester.jid)
            }
            else if (isMeRequester && called1 != null) {
                AvatarManager.getInstance().displayUserAvatar(notificationBean.receiver,
                        findViewById<CircleImageView>(IdRes2.mIVAvatar),
                        cserverId)
                findViewById<TextView>(IdRes2.mTVName).text = DisplayNameHelper.getUserDisplayNameWithOrg(called1)
                findViewById<TextView>(IdRes2.mTVMoreInfo).text = called1.remark
                setUserClickListener(called1.jid)
            }
            else {
                // Reached when neither side is me or the needed user is unknown: a placeholder
                // name and the default avatar are shown, and an error is logged.
                findViewById<TextView>(IdRes2.mTVName).text = getString(StringRes.the_account_was_logout)
                findViewById<TextView>(IdRes2.mTVMoreInfo).text = null
                AvatarManager.getInstance().displayResourceImage(findViewById<CircleImageView>(IdRes2.mIVAvatar), DrawableRes.ic_user_avatar)
                Logger.e("NotificationDetailsActivity", "the notification msg is illegal")
            }
        } else if (notification_type.startsWith("friendsandmucrooms_notification." + "mucroom")) {
            AvatarManager.getInstance().loadImageFromResource(findViewById<CircleImageView>(IdRes2.mIVTitleImg),
                    DrawableRes.ic_avatar_notice_groups)
            findViewById<TextView>(IdRes2.mTVTitleName).setText(StringRes.group_notify_message)
            if (isMeRequester) {
                AvatarManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, findViewById<CircleImageView>(IdRes2.mIVAvatar))
                findViewById<TextView>(IdRes2.mTVName).text = groupNickName
                // The group may not be known locally, so the subtitle falls back to an empty
                // string.
                findViewById<TextView>(IdRes2.mTVMoreInfo).text = group?.news ?: ""
                setGroupClickListener(group, notificationBean.mucroom)
            }
        }
        showAdditionalMsg(hasReason, notificationBean)
        // These defaults are set before the type switch so each render starts from the same state:
        // approval bar hidden, status shown, group-name line hidden.
        ViewUtils.gone(findViewById<LinearLayout>(IdRes2.mLayoutApproval))
        ViewUtils.visible(findViewById<TextView>(IdRes2.mTVStatus))
        ViewUtils.gone(findViewById<TextView>(IdRes2.mTVGroupName))
        when (notification_type) {
            "friendsandmucrooms_notification.friend_request" -> if (isMeCalled) {
                ViewUtils.visible(findViewById<LinearLayout>(IdRes2.mLayoutApproval))
                ViewUtils.gone(findViewById<TextView>(IdRes2.mTVStatus))
            } else if (isMeRequester) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.wait_verification)
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> if (isMeCalled) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.you_have_accepted_the_request)
            } else if (isMeRequester) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_friend_request_accepted_requester)
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> if (isMeCalled) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.you_have_rejected_the_request)
            } else if (isMeRequester) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_friend_request_rejected_requester)
            }
            "friendsandmucrooms_notification.friend_deleted" -> findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_friend_deleted_receiver)

            "friendsandmucrooms_notification.mucroom_request" -> if (isMeRequester) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.wait_verification)
            } else if (requester != null) {
                handleGroupOwnerLayout(requester, groupNickName, group)
                ViewUtils.visible(findViewById<LinearLayout>(IdRes2.mLayoutApproval))
                ViewUtils.gone(findViewById<TextView>(IdRes2.mTVStatus))
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> if (isMeRequester && operator != null) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_mucroom_request_accepted_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator))
            } else if (operator != null && requester != null) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.detail_notification_mucroom_request_accepted_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator))
                handleGroupOwnerLayout(requester, groupNickName, group)
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> if (isMeRequester && operator != null) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_mucroom_request_rejected_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator))
            } else if (operator != null && requester != null) {
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.detail_notification_mucroom_request_rejected_receiver, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(operator))
                handleGroupOwnerLayout(requester, groupNickName, group)
            }

            "friendsandmucrooms_notification.mucroom_quit" -> {
                AvatarManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, findViewById<CircleImageView>(IdRes2.mIVAvatar))
                findViewById<TextView>(IdRes2.mTVName).text = groupNickName
                findViewById<TextView>(IdRes2.mTVMoreInfo).text = group?.news ?: ""
                setGroupClickListener(group, notificationBean.mucroom)
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_mucroom_quit_receiver)
            }
            "friendsandmucrooms_notification.mucroom_destroyed" -> {
                AvatarManager.getInstance().displayGroupAvatar(notificationBean.groupAvatarUrl, findViewById<CircleImageView>(IdRes2.mIVAvatar))
                findViewById<TextView>(IdRes2.mTVName).text = groupNickName
                findViewById<TextView>(IdRes2.mTVMoreInfo).text = group?.news ?: ""
                findViewById<TextView>(IdRes2.mTVStatus).text = context.getString(StringRes.item_notification_mucroom_destroyed_receiver)
            }
        }
    }

    override fun showLoading() {
        // The dialog opened here is dismissed in the HandleJoinGroupRequestFinishEvent handler.
        iBaseActivity.showPGDialog(StringRes.please_wait)
    }

    private fun handleGroupOwnerLayout(user: User, groupName: String, group: Group?) {
        // Fills the card with the requester and makes tapping it open their friend info. It then
        // shows the "request to join" line with the group name highlighted.
        AvatarManager.getInstance().displayUserAvatar(user, findViewById<CircleImageView>(IdRes2.mIVAvatar))
        findViewById<TextView>(IdRes2.mTVName).text = DisplayNameHelper.getUserDisplayNameWithOrg(user)
        findViewById<TextView>(IdRes2.mTVMoreInfo).text = user.remark
        setUserClickListener(user.jid)
        val s = context.getString(StringRes.item_notification_mucroom_request_receiver, groupName)
        val spannableString = SpannableString(s)
        // highlight the group name at the end of the text
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.green_68)),
                s.length - groupName.length, s.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(IdRes2.mTVGroupName).text = spannableString
        ViewUtils.visible(findViewById<TextView>(IdRes2.mTVGroupName))
        // The group-name line opens the group card only when the group is known locally; otherwise
        // no click listener is added.
        group?.run {
            findViewById<TextView>(IdRes2.mTVGroupName).setOnClickListener {
                ActivityUtils.startGroupCardActivity(this@NotificationDetailsActivity, this.mucroomName)
            }
        }
    }

    fun onEventMainThread(event: AddUserEvent) {
        // Only state 2 with a non-null user opens a single chat with that user and closes this
        // page; all other events are ignored.
        val contactsBean = event.user
        if (null != contactsBean && event.state == 2) {
            ActivityUtils.startChatActivity(this, contactsBean.jid, null, "single", null)
            closePage()
        }
    }

    fun onEventMainThread(event: RefreshNotificationDetailEvent) {
        // Re-renders from the event's message, but the chatMessage field is not replaced, so the
        // approval buttons still act on the message read in init.
        refreshView(event.chatMessage)
    }

    private fun initApprovalClickListener() {
        // Both buttons go through requestHandleFriendRequest, with true for accept and false for
        // reject, and always pass the message held in chatMessage.
        findViewById<Button>(IdRes2.mBtnAccept).setOnClickListener {
            chatMessage?.let {
                mPresenter?.requestHandleFriendRequest(it, true)
            }
        }
        findViewById<Button>(IdRes2.mBtnReject).setOnClickListener {
            chatMessage?.let {
                mPresenter?.requestHandleFriendRequest(it, false)
            }
        }
    }

    private fun setUserClickListener(jid:String) {
        // The whole info area is the click target. Each call replaces the previous listener, so
        // the last branch to set one in refreshView decides where a tap leads.
        findViewById<ConstraintLayout>(IdRes2.mCLInfoRoot).setOnClickListener {
            ActivityUtils.startFriendInfoActivity(this, jid, null)
        }
    }

    private fun setGroupClickListener(group: Group?, mucroomName:String) {
        // Opens the group card by the room name from the notification, so it works even when the
        // group itself is not known locally.
        findViewById<ConstraintLayout>(IdRes2.mCLInfoRoot).setOnClickListener {
            ActivityUtils.startGroupCardActivity(this, mucroomName)
        }
    }

    companion object {
    }
}
