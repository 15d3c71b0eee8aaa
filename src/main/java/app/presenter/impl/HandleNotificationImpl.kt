/*
 * Applies a user's accept or reject decision to a notification carried in a ChatMessage, choosing
 * the path by the notification type prefix. For friend requests it first checks that the
 * connection is effective, then looks up the requester and sends presence subscription packets on
 * a background thread. Only when sending succeeds does it report the outcome to the view on the UI
 * thread. Muc room notifications are not handled here: the presenter shows loading and posts a
 * MucRoomNotificationEvent tagged "allow" or "reject" on the event bus. The three fields are
 * overwritten on every call, so they hold only the latest request.
 */
package app.presenter.impl

import ak.common.StringRes
import ak.common.util.ToastHelper
import ak.group.event.MucRoomNotificationEvent
import ak.group.event.ToastEventFactory
import app.im.module.ChatMessage
import app.im.module.User
import ak.im.sdk.manager.AppConfigManager as AppSession
import ak.im.sdk.manager.XmppSessionManager as ConnectionHolder
import ak.im.sdk.manager.UserManager
import ak.im.ui.view.intfer.IHandleNotificationView
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger
import ak.presenter.IHandleNotificationPresenter
import android.content.Context
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jivesoftware.smack.packet.Presence

class HandleNotificationImpl (
    val mContext: Context,
    val mViewHandle: IHandleNotificationView
) : IHandleNotificationPresenter {
    /**
     * Lateinit fields: reading notificationType or requester before accept or reject has run
     * throws.
     */
    private lateinit var notificationType:String
    private lateinit var requester:String
    private var requesterUser:User?=null

    companion object {
    }
    /**
     * Routes to accept or reject, so both paths share this single entry point.
     */
    override fun requestHandleFriendRequest(chatMessage: ChatMessage, accept: Boolean) =
        if (accept) accept(chatMessage) else reject(chatMessage)

    override fun accept(chatMessage: ChatMessage) {
        notificationType = chatMessage.notificationBean.notificationType
        requester = chatMessage.notificationBean.requester
        // The server id is derived from the requester jid, so the user lookup on the next line is
        // scoped to that server; reject passes null instead.
        var sServerId = AppSession.getInstance().getServerIdByJid(chatMessage.notificationBean.requesterJid)
        requesterUser = UserManager.getInstance().getUserInfoByName(requester,sServerId)

        when {
            // Types matching neither prefix fall through, and nothing is sent or shown.
            notificationType.startsWith("friendsandmucrooms_notification.friend") -> {
                    // Without an effective connection, a toast is shown directly and no packet is
                    // sent.
                    if (!ConnectionHolder.instance.isEffective) {
                        ToastHelper.showToast(
                            mContext,
                            mContext.getString(StringRes.add_new_user_failure)
                        )
                        Logger.i("HandleNotificationImpl", "net err")
                        return
                    }
                    // If the requester is not found locally, the request is silently dropped and
                    // the view gets no callback.
                    if (requesterUser != null) {
                        // The jid is copied into a local before going async, so a later accept or
                        // reject reassigning requesterUser cannot change what this task sends.
                        val userJid = requesterUser?.jid
                        mViewHandle.doAsync {
                            runCatching {
                                // Sends subscribed to grant the requester's subscription, then
                                // subscribe to request the reverse. If the first call throws, the
                                // second is skipped and onFailure only logs.
                                UserManager.getInstance().sendSubscribe(
                                    Presence.Type.subscribed,
                                    userJid
                                )
                                UserManager.getInstance().sendSubscribe(
                                    Presence.Type.subscribe,
                                    userJid
                                )
                            }.onFailure {
                                Logger.i("HandleNotificationImpl","accept friend request failed, requesterUser?.jid is ${userJid}")
                            }.onSuccess {
                                Logger.i("HandleNotificationImpl","start chat aty")
                                // Runs only on success, back on the UI thread, because the view
                                // must not be touched from the background thread.
                                uiThread {
                                    mViewHandle.handleFriendRequestResult(chatMessage,"allow")
                                }
                            }
                        }
                    }
            }
            notificationType.startsWith("friendsandmucrooms_notification.mucroom") -> {
                // This method does not hide the loading indicator on any path.
                mViewHandle.showLoading()
                EventBusHelper.sendEvent(
                    MucRoomNotificationEvent(
                        chatMessage,
                        chatMessage.notificationBean,
                        "allow"
                    )
                )
            }
        }

    }

    override fun reject(chatMessage: ChatMessage) {
        notificationType = chatMessage.notificationBean.notificationType
        val requesterJid = chatMessage.notificationBean.requesterJid
        // The jid is preferred when present; a null or empty jid falls back to the requester name.
        if(requesterJid.isNullOrEmpty()){
            requester = chatMessage.notificationBean.requester
        } else {
            requester = requesterJid
        }
        requesterUser = UserManager.getInstance().getUserInfoByName(requester,null)
        when {
            notificationType.startsWith("friendsandmucrooms_notification.friend") -> {
                    if (!ConnectionHolder.instance.isEffective) {
                        // Unlike accept, the failure toast goes through the event bus instead of
                        // being shown directly.
                        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(StringRes.add_new_user_failure))
                        return
                    }
                    if (requesterUser != null) {
                        val userJid = requesterUser?.jid
                        mViewHandle.doAsync {
                            runCatching {
                                // Only unsubscribed is sent, so no reverse subscription is
                                // requested.
                                UserManager.getInstance().sendSubscribe(
                                    Presence.Type.unsubscribed,
                                    userJid
                                )
                            }.onFailure {
                                Logger.i("HandleNotificationImpl","rejected friend request failed, requesterUser?.jid is ${userJid}")
                            }.onSuccess {
                                uiThread {
                                    mViewHandle.handleFriendRequestResult(chatMessage,"reject")
                                }
                            }
                        }
                    }
            }
            // Mirrors the muc room branch of accept, differing only in the "reject" tag.
            notificationType.startsWith("friendsandmucrooms_notification.mucroom") -> {
                mViewHandle.showLoading()
                EventBusHelper.sendEvent(
                    MucRoomNotificationEvent(
                        chatMessage,
                        chatMessage.notificationBean,
                        "reject"
                    )
                )
            }
        }
    }
}
