/*
 * Shows notification messages for friend and group requests as rows in a RecyclerView, each row
 * built from the message's NotificationBean. The adapter owns the row list, and the hosting screen
 * edits it through refreshData, addData, addMessageInTop and deleteChatMessage, each of which
 * tells RecyclerView what changed. When a row binds, VItemHolder.bind sets the time, stores the
 * ChatMessage as a tag on the row, the agree and reject buttons and the delete icon, and attaches
 * the click listeners the host set earlier. It also marks an unread incoming message as read, then
 * hands the bean to handleNotificationItem. That method fills the views in two passes: the type
 * prefix chooses friend or group styling, then the exact type chooses which views show and what
 * status text appears.
 */
package ak.im.ui.adapter

import ak.R
import ak.group.event.ChatMessageEvent2
import ak.extension.gone
import ak.extension.visible
import app.im.module.ChatMessage
import app.im.module.NotificationBean
import ak.im.modules.display_name.DisplayNameHelper
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.NotificationManger
import ak.im.sdk.manager.UserManager
import ak.im.ui.view.RoundImageView
import ak.im.utils.AppLogger
import ak.im.utils.TimeUtils
import ak.view.CircleImageView
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import kotlinx.android.extensions.LayoutContainer

/**
 * The passed list is not kept: init copies its items into the adapter's own ArrayList, so later
 * changes to the caller's list do not reach the adapter.
 */
class NotificationListAdapter(private val mContext: Context, list: MutableList<ChatMessage>) : RecyclerView.Adapter<NotificationListAdapter.VItemHolder>() {
    private var mList: MutableList<ChatMessage>? = null
    /**
     * Row click listener. It is public, and setItemClickListener also sets it; bind applies it to
     * the whole item view.
     */
    var mClick: View.OnClickListener? = null
    /**
     * Agree, reject, delete and long-click listeners are stored here and attached to every row in
     * bind, so they must be set before rows bind to take effect on those rows.
     */
    private var mAgreeClick: View.OnClickListener? = null
    private var mRejectClick: View.OnClickListener? = null
    private var mDeleteClick: View.OnClickListener? = null
    private var mContentOnLongClickListener: View.OnLongClickListener? = null

    /**
     * mList gets a fresh list before refreshData runs, so refreshData takes its clear-and-addAll
     * path and the constructor argument is copied rather than aliased.
     */
    init {
        mList = ArrayList<ChatMessage>()
        refreshData(list)
    }


    companion object {

    }

    private fun handleNotificationItem(holder: VItemHolder, n: NotificationBean) {
        val view = holder.itemView


        val context = view.context
        // The full type string drives both passes: prefix matching in the first and exact matching
        // in the second. A type that matches neither prefix nor any when branch gets only the
        // visibility reset.
        val bodyType = n.notificationType
        // Any non-empty reason wins over the default hint texts. The branches below write a
        // fallback hint only when hasReason is false.
        val hasReason = !n.reason.isNullOrEmpty()
        // jids in the order receiver, requester, operator
        val noticeJidsArray = NotificationManger.instance.getNoticeJidsArray(n)
        // The three jids come from the array and are used for server id lookup and the checkIsMe
        // checks. The user lookups below use the bean's own requester, operator and receiver
        // fields.
        val receiver = noticeJidsArray[0]
        val requester = noticeJidsArray[1]
        val operator = noticeJidsArray[2]

        // Each server id is looked up only for a non-empty jid. Otherwise it stays null and is
        // passed as null to the user and avatar lookups.
        val operatorServerId = if (operator.isNullOrEmpty()) null else AppConfigManager.getInstance().getServerIdByJid(operator)
        val requesterServerId = if (requester.isNullOrEmpty()) null else AppConfigManager.getInstance().getServerIdByJid(requester)
        val receiverServerId = if (receiver.isNullOrEmpty()) null else AppConfigManager.getInstance().getServerIdByJid(receiver)

        // Each user is null when the bean's name field is empty. Later branches treat a null user
        // as an account that no longer exists and show the_account_was_logout.
        val mRequest = if (n.requester.isEmpty()) null else UserManager.getInstance()
                .getUserInfoByName(n.requester, false, false, requesterServerId)
        val mOperator = if (n.operator.isEmpty()) null else UserManager.getInstance()
                .getUserInfoByName(n.operator, false, false, operatorServerId)
        val mReceiver = if (n.receiver.isEmpty()) null else UserManager.getInstance()
                .getUserInfoByName(n.receiver, false, false, receiverServerId)

        val chatGroupNickName = n.groupNickName
        val isRequester = UserManager.getInstance().checkIsMe(requester)
        val isReceiver = UserManager.getInstance().checkIsMe(receiver)
        // The friend branch shows the other party only when that user resolved. Otherwise it falls
        // to the placeholder branch, which disables the row and both buttons and logs a warning.
        if (bodyType.startsWith("friendsandmucrooms_notification.friend")) {//好友通知
            AvatarManager.getInstance().loadImageFromResource(view.findViewById<RoundImageView>(R.id.ivNotificationType), R.drawable.ic_avatar_notice_friends)
            view.findViewById<TextView>(R.id.tvNotificationTypeName).setText(R.string.friend_notify_message)
            if (hasReason) {
                val tvNotificationHint = view.findViewById<TextView>(R.id.tvNotificationHint)
                tvNotificationHint.setText(n.reason)
            }
            //判断是不是我受到了通知
            if (isReceiver && mRequest != null) {
                AvatarManager.getInstance().displayUserAvatar(n.requester, view.findViewById<CircleImageView>(R.id.ivAvatar), requesterServerId)
                val tvName = view.findViewById<TextView>(R.id.tvName)
                tvName.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mRequest))

                // Buttons and row are re-enabled on the good paths as well, because a recycled
                // view may still be disabled from a placeholder row it showed earlier.
                view.findViewById<Button?>(R.id.btnAgree)?.setEnabled(true)
                view.findViewById<Button?>(R.id.btnReject)?.setEnabled(true)
                holder.containerView?.setEnabled(true)
            } else if (isRequester && mReceiver != null) {
                AvatarManager.getInstance().displayUserAvatar(n.receiver, view.findViewById<CircleImageView>(R.id.ivAvatar), receiverServerId)
                val tvName = view.findViewById<TextView>(R.id.tvName)
                tvName.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mReceiver))

                view.findViewById<Button?>(R.id.btnAgree)?.setEnabled(true)
                view.findViewById<Button?>(R.id.btnReject)?.setEnabled(true)
                holder.containerView?.setEnabled(true)
            } else {
                // Reached when neither side is me, or when the other party's user could not be
                // loaded. A generic avatar and the logged-out text are shown instead.
                AvatarManager.getInstance().displayResourceImage(view.findViewById<CircleImageView>(R.id.ivAvatar), R.drawable.ic_user_avatar)
                val tvName = view.findViewById<TextView>(R.id.tvName)
                tvName.setText(context.getString(R.string.the_account_was_logout))

                view.findViewById<Button?>(R.id.btnAgree)?.setEnabled(false)
                view.findViewById<Button?>(R.id.btnReject)?.setEnabled(false)
                holder.containerView?.setEnabled(false)
                AppLogger.w("NotificationListAdapter", "the notification msg is illegal")
            }
        } else if (bodyType.startsWith("friendsandmucrooms_notification.mucroom")) {//群组通知
            // Group notices always enable the buttons and row, whatever resolved.
            view.findViewById<Button?>(R.id.btnAgree)?.setEnabled(true)
            view.findViewById<Button?>(R.id.btnReject)?.setEnabled(true)
            holder.containerView?.setEnabled(true)
            AvatarManager.getInstance().loadImageFromResource(view.findViewById<RoundImageView>(R.id.ivNotificationType), R.drawable.ic_avatar_notice_groups)
            view.findViewById<TextView>(R.id.tvNotificationTypeName).setText(R.string.group_notify_message)
            if (hasReason) {
                val tvNotificationHint = view.findViewById<TextView>(R.id.tvNotificationHint)
                tvNotificationHint.setText(n.reason)
            }
            if (isRequester) {
                AvatarManager.getInstance().displayGroupAvatar(n.groupAvatarUrl, view.findViewById<CircleImageView>(R.id.ivAvatar))
                val tvName = view.findViewById<TextView>(R.id.tvName)
                tvName.setText(chatGroupNickName)
            }
        }

        // The default visibility is restored on every bind so that a recycled view does not keep
        // another type's layout. Name and hint shown, name-only and group remark hidden, approval
        // buttons hidden, status shown. Each branch below only changes what differs from this.
        view.findViewById<TextView>(R.id.tvName).visible()
        view.findViewById<TextView>(R.id.tvNotificationHint).visible()
        view.findViewById<TextView>(R.id.tvNameOnly).gone()
        view.findViewById<TextView>(R.id.tvRemark4Group).gone()
        view.findViewById<ConstraintLayout>(R.id.layoutApproval).gone()
        view.findViewById<TextView>(R.id.tvStatus).visible()
        when (bodyType) {
            "friendsandmucrooms_notification.friend_request" -> if (isReceiver) {
                // Despite the local name, this is the approval button container. Showing it and
                // hiding tvStatus lets the receiver accept or reject.
                val tvStatus = view.findViewById<ConstraintLayout>(R.id.layoutApproval)
                tvStatus.visible()
                view.findViewById<TextView>(R.id.tvStatus).gone()
                if (!hasReason) {
                    val tvContent = view.findViewById<TextView>(R.id.tvNotificationHint)
                    tvContent.setText(context.getString(R.string.hint_item_notification_receiver))
                }
            } else if (isRequester) {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.wait_verification)
                if (!hasReason) {
                    val tvContent = view.findViewById<TextView>(R.id.tvNotificationHint)
                    tvContent.setText(context.getString(R.string.hint_item_notification_requester))
                }
            }
            "friendsandmucrooms_notification.friend_request_accepted" -> if (isReceiver) {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.had_accept)

                if (!hasReason) {
                    view.findViewById<TextView>(R.id.tvNotificationHint).text = context.getString(R.string.hint_item_notification_receiver)
                }
            } else if (isRequester) {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.item_notification_friend_request_accepted_requester)

                if (!hasReason) {
                    view.findViewById<TextView>(R.id.tvNotificationHint).text = context.getString(R.string.hint_item_notification_requester)
                }
            }
            "friendsandmucrooms_notification.friend_request_rejected" -> if (isReceiver) {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.had_reject)
                if (!hasReason) {
                    view.findViewById<TextView>(R.id.tvNotificationHint).text = context.getString(R.string.hint_item_notification_receiver)
                }
            } else if (isRequester) {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.setText(context.getString(R.string.item_notification_friend_request_rejected_requester))
                if (!hasReason) {
                    val tvContent = view.findViewById<TextView>(R.id.tvNotificationHint)
                    tvContent.setText(context.getString(R.string.hint_item_notification_requester))
                }
            }

            "friendsandmucrooms_notification.friend_deleted" -> {
                // A deleted-friend row uses only the single-line name. The row is enabled only
                // when the requester resolved; otherwise it shows the logged-out text.
                if (mRequest == null) {
                    holder.containerView?.setEnabled(false)
                    view.findViewById<TextView>(R.id.tvNameOnly).setText(R.string.the_account_was_logout)
                } else {
                    holder.containerView?.setEnabled(true)
                    val tvName = view.findViewById<TextView>(R.id.tvNameOnly)
                    tvName.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mRequest))
                }

                view.findViewById<TextView>(R.id.tvName).gone()
                view.findViewById<TextView>(R.id.tvNotificationHint).gone()
                view.findViewById<TextView>(R.id.tvNameOnly).visible()
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.item_notification_friend_deleted_receiver)
            }

            "friendsandmucrooms_notification.mucroom_destroyed" -> {
                // Destroyed and quit group rows show the group in the single-line name view and
                // hide both the two-line name and the hint.
                AvatarManager.getInstance().displayGroupAvatar(n.groupAvatarUrl, view.findViewById<CircleImageView>(R.id.ivAvatar))
                val tvName = view.findViewById<TextView>(R.id.tvNameOnly)
                tvName.setText(chatGroupNickName)
                view.findViewById<TextView>(R.id.tvNameOnly).visible()
                view.findViewById<TextView>(R.id.tvName).gone()
                view.findViewById<TextView>(R.id.tvNotificationHint).gone()
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.item_notification_mucroom_destroyed_receiver)
            }

            "friendsandmucrooms_notification.mucroom_request" -> if (!isRequester) {
                AvatarManager.getInstance().displayUserAvatar(mRequest, view.findViewById<CircleImageView>(R.id.ivAvatar))
                if (mRequest == null) {
                    view.findViewById<TextView>(R.id.tvName).setText(R.string.the_account_was_logout)
                } else {
                    val tvName = view.findViewById<TextView>(R.id.tvName)
                    tvName.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mRequest))
                }

                // tvRemark4Group is hidden in the reset above, so it appears only for requests
                // that carry a reason.
                if (hasReason) {
                    view.findViewById<TextView>(R.id.tvRemark4Group).visible()
                    val content = view.findViewById<TextView>(R.id.tvRemark4Group)
                    content.text = n.reason
                }
                // Despite the local name, this sets the hint view, not tvStatus. Unlike the other
                // branches, it is written whether or not a reason exists.
                val tvStatus = view.findViewById<TextView>(R.id.tvNotificationHint)
                tvStatus.text = context.getString(R.string.item_notification_mucroom_request_receiver, chatGroupNickName)

                val tvContent = view.findViewById<ConstraintLayout>(R.id.layoutApproval)
                tvContent.visible()
                view.findViewById<TextView>(R.id.tvStatus).gone()
            } else {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.text = context.getString(R.string.wait_verification)
                if (!hasReason) {
                    val tvContent = view.findViewById<TextView>(R.id.tvNotificationHint)
                    tvContent.setText(context.getString(R.string.item_notification_mucroom_request_requester))
                }
            }
            "friendsandmucrooms_notification.mucroom_request_accepted" -> if (isRequester && mOperator != null) {
                //接收到该通知 是申请把
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.setText(context.getString(R.string.item_notification_mucroom_request_accepted_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(mOperator)))
                if (!hasReason) {
                    val tvContent = view.findViewById<TextView>(R.id.tvNotificationHint)
                    tvContent.setText(context.getString(R.string.item_notification_mucroom_request_requester))
                }
            } else {
                //自己同意把
                if (mRequest != null) {
                    // If the requester did not resolve, this branch sets nothing further, so name,
                    // status and hint keep the values from the first pass and the reset.
                    AvatarManager.getInstance().displayUserAvatar(mRequest, view.findViewById<CircleImageView>(R.id.ivAvatar))
                    val tvName = view.findViewById<TextView>(R.id.tvName)
                    tvName.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mRequest))
                    val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                    tvStatus.setText(context.getString(R.string.had_accept))
                    if (!hasReason) {
                        view.findViewById<TextView>(R.id.tvNotificationHint).text = context.getString(R.string.item_notification_mucroom_request_accepted_receiver, chatGroupNickName)
                    }
                }
            }
            "friendsandmucrooms_notification.mucroom_request_rejected" -> if (isRequester && mOperator != null) {
                val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                tvStatus.setText(context.getString(R.string.item_notification_mucroom_request_rejected_requester, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(mOperator)))
                if (!hasReason) {
                    val tvContent = view.findViewById<TextView>(R.id.tvNotificationHint)
                    tvContent.setText(context.getString(R.string.item_notification_mucroom_request_requester))
                }
            } else {
                // As in the accepted case, a null requester leaves the row with only the
                // first-pass content.
                if (mRequest != null) {
                    AvatarManager.getInstance().displayUserAvatar(mRequest, view.findViewById<CircleImageView>(R.id.ivAvatar))
                    val tvName = view.findViewById<TextView>(R.id.tvName)
                    tvName.setText(DisplayNameHelper.getUserDisplayNameWithOrg(mRequest))
                    val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
                    tvStatus.setText(context.getString(R.string.had_reject))
                    if (!hasReason) {
                        view.findViewById<TextView>(R.id.tvNotificationHint).text = context.getString(R.string.item_notification_mucroom_request_rejected_receiver, chatGroupNickName)
                    }
                }
            }
            "friendsandmucrooms_notification.mucroom_quit" -> {
                // A quit notice shows the group avatar and nickname on one line, with a fixed
                // status text.
                AvatarManager.getInstance().displayGroupAvatar(n.groupAvatarUrl, view.findViewById<CircleImageView>(R.id.ivAvatar))
                val tvStatus = view.findViewById<TextView>(R.id.tvNameOnly)
                tvStatus.setText(chatGroupNickName)
                view.findViewById<TextView>(R.id.tvNameOnly).visible()
                view.findViewById<TextView>(R.id.tvName).gone()
                view.findViewById<TextView>(R.id.tvNotificationHint).gone()
                view.findViewById<TextView>(R.id.tvStatus).text = context.getString(R.string.item_notification_mucroom_quit_receiver)
            }
        }
    }

    /**
     * Appends and redraws the whole list. If mList is null, the given list is adopted directly
     * rather than copied.
     */
    fun addData(list: MutableList<ChatMessage>) {
        if (mList == null) {
            mList = list
            notifyDataSetChanged()
        } else {
            mList?.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Inserts at position 0 and notifies only that insert, so existing rows shift down without a
     * full rebind.
     */
    fun addMessageInTop(chatMessage: ChatMessage) {
        mList?.add(0, chatMessage)
        notifyItemInserted(0)
    }

    /**
     * Removes the row from the list, notifies RecyclerView, then queues the stored message for
     * deletion on MessageManager's DB handler.
     */
    fun deleteChatMessage(chatMessage: ChatMessage) {
        // The first lookup uses list equality. It is null only when mList is null.
        val index = mList?.indexOf(chatMessage)
        // If the equality lookup misses (-1), the code falls back to matching by uniqueId. A null
        // index skips the fallback and leads to the early return below.
        val index_use = if (index == -1) getChatMessageIndex(chatMessage) else index
        if (index_use == null || index_use == -1) {
            AppLogger.w("NotificationListAdapter", "delete failed, notification message not found in list")
            return
        }
        // Removal and notifyItemRemoved happen before the DB task is queued. If the message is not
        // found, neither the list nor storage is touched.
        mList?.removeAt(index_use)
        notifyItemRemoved(index_use)
        // The deletion runs as a Runnable handed to addDBHandler instead of inline in this call.
        MessageManager.getInstance().addDBHandler(Runnable {
            chatMessage.deleteMessage()
        })
    }

    /**
     * Linear scan for the first message with the same uniqueId. Returns its position, or -1 when
     * there is no match or no list.
     */
    fun getChatMessageIndex(msg: ChatMessage): Int {
        if (mList != null) {
            for (chatMessage in mList!!) {
                if (chatMessage.uniqueId == msg.uniqueId) {
                    return mList!!.indexOf(chatMessage)
                }
            }
        }
        return -1
    }

    /**
     * Returns 0 while mList is null, so onBindViewHolder is not called and its !! is not reached.
     */
    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    /**
     * A null input is logged and ignored, leaving the current rows unchanged. Otherwise the
     * content is replaced and the whole list is redrawn.
     */
    fun refreshData(list: MutableList<ChatMessage>?) {
        if (list == null) {
            AppLogger.w("NotificationListAdapter", "ApprovalList is null cancel update")
            return
        }

        // Only this null case adopts the caller's list. Once mList exists, items are copied in
        // with clear and addAll.
        if (mList == null) {
            mList = list
        } else {
            mList?.clear()
            mList?.addAll(list)
        }

        notifyDataSetChanged()
    }

    /**
     * These setters only store the listener. Rows pick it up the next time they bind.
     */
    fun setContentOnLongClickListener(contentOnLongClickListener: View.OnLongClickListener) {
        this.mContentOnLongClickListener = contentOnLongClickListener
    }

    fun setItemClickListener(listener: View.OnClickListener) {
        this.mClick = listener
    }

    fun setOnAgreeClickListener(onAgreeClickListener: View.OnClickListener) {
        this.mAgreeClick = onAgreeClickListener
    }

    fun setOnDeleteClickListener(clickListener: View.OnClickListener) {
        this.mDeleteClick = clickListener
    }

    fun setOnRejectCLickListener(onRejectClickListener: View.OnClickListener) {
        this.mRejectClick = onRejectClickListener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: VItemHolder, position: Int) {
        // Positions come from getItemCount over the same list, so the index is within range when
        // binding happens after a notify.
        holder.bind(mList!![position])
    }

    /**
     * Every row uses the single item_notification layout, because the adapter defines no other
     * view types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VItemHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false)
        return VItemHolder(v)
    }

    /**
     * Inner class, so bind can read the adapter's listeners and context and call
     * handleNotificationItem.
     */
    inner class VItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        /**
         * Satisfies LayoutContainer by returning the item view. handleNotificationItem uses it to
         * enable or disable the whole row.
         */
        override val containerView: View?
            get() = itemView

        /**
         * Binds one message. It sets the time, tags and listeners, marks the message read, then
         * fills the notification content if a bean exists.
         */
        fun bind(chatMessage: ChatMessage) {
            val tvTime = itemView.findViewById<TextView>(R.id.tvNotificationTime)
            tvTime.text = TimeUtils.getDisplayTime(mContext, chatMessage.timestamp)

            // Each button and the delete icon carry the row's ChatMessage as their tag, so the
            // listener shared by all rows can read which message the pressed view belongs to.
            val btnAgree = itemView.findViewById<Button>(R.id.btnAgree)
            btnAgree.tag = chatMessage
            val btnReject = itemView.findViewById<Button>(R.id.btnReject)
            btnReject.tag = chatMessage

            val ivDelete = itemView.findViewById<ImageView>(R.id.ivNoticeDelete)
            ivDelete.tag = chatMessage

            // Listeners are attached again on every bind because the views are recycled between
            // messages. A null field is passed straight through.
            itemView.setOnClickListener(mClick)
            itemView.findViewById<Button>(R.id.btnAgree).setOnClickListener(mAgreeClick)
            itemView.findViewById<Button>(R.id.btnReject).setOnClickListener(mRejectClick)
            itemView.findViewById<ImageView>(R.id.ivNoticeDelete).setOnClickListener(mDeleteClick)
            itemView.setOnLongClickListener(mContentOnLongClickListener)

            // Only received messages still marked "unread" get here. The status is set to "read"
            // before the event is posted, so later binds of the same object post nothing.
            if ("recv_message" == chatMessage.dir && chatMessage.readStatus == "unread") {
                chatMessage.readStatus = "read"
                EventBus.getDefault().post(ChatMessageEvent2(chatMessage))
            }

            // Messages without a NotificationBean keep only the time, tags and listeners, plus
            // whatever content the recycled view already showed.
            val notificationBean = chatMessage.notificationBean
            if (notificationBean != null) {
                handleNotificationItem(this, notificationBean)
            }
            // The item view's tag is also the ChatMessage, so the row and long-click listeners can
            // look it up the same way the buttons do.
            itemView.tag = chatMessage
        }
    }
}
