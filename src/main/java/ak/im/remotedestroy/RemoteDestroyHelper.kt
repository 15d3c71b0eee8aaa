/*
 * Sends vote and review chat messages down one of two paths, both chosen by message.type
 * "muc_vote" or "muc_review". sendRemoteDestroyEvent posts a local delete event on the event bus
 * that carries the vote or review id. deleteVoteReview asks GroupManager to delete the item on the
 * server, with the ack and error handler objects as subscribers. Both paths log any other type and
 * do nothing when the message has no vote or review info. checkoutMsg accepts the same two types,
 * so a caller can test a message first.
 */
package ak.im.remotedestroy

import ak.group.event.ReviewDeleteEvent
import ak.group.event.VoteDeleteEvent
import app.im.module.ChatMessage
import ak.im.sdk.manager.GroupManager
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger

import io.reactivex.schedulers.Schedulers

class RemoteDestroyHelper private constructor() {
    companion object {

        private const val TAG = "RemoteDestroyHelper"
        @JvmStatic
        fun newInstance(): RemoteDestroyHelper {
            return RemoteDestroyHelper()
        }

        @JvmStatic
        fun sendRemoteDestroyEvent(message: ChatMessage?) {
            // A null message is dropped without logging.
            message ?: return
            when (message.type) {
                "muc_vote" -> {
                    sendVoteEvent(message)
                }
                "muc_review" -> {
                    sendReviewEvent(message)
                }
                else -> {
                    Logger.i(TAG, "remote destroy msgType =  ${message.type}")
                }
            }
        }

        private fun sendReviewEvent(message: ChatMessage) {
            val reviewInfo = message.getmReviewInfo()
            reviewInfo?.let {
                // Posts an event carrying only the review id; null review info posts nothing.
                EventBusHelper.sendEvent(ReviewDeleteEvent(reviewInfo.mucReviewId))
            }
        }

        private fun sendVoteEvent(message: ChatMessage) {
            val voteInfo = message.getmVoteInfo()
            voteInfo?.let {
                EventBusHelper.sendEvent(VoteDeleteEvent(voteInfo.mucVoteId))
            }
        }

        @JvmStatic
        fun deleteVoteReview(simpleName: String?, chatMessage: ChatMessage) {
            // A null or empty simpleName stops here with a log line, before any type check or
            // request.
            if (simpleName.isNullOrEmpty()) {
                Logger.i(TAG, "simpleName is null or empty")
                return
            }
            when (chatMessage.type) {
                "muc_vote" -> {
                    // deleteVote returns Unit, so this return only leaves the method after the
                    // dispatch.
                    return deleteVote(simpleName, chatMessage)
                }
                "muc_review" -> {
                    return deleteReview(simpleName, chatMessage)
                }
                else -> {
                    Logger.i(TAG, "remote destroy msgType =  ${chatMessage.type}")
                }
            }
        }

        private fun deleteReview(simpleName: String, chatMessage: ChatMessage) {
            val reviewInfo = chatMessage.getmReviewInfo()
            reviewInfo?.let {
                // The request is subscribed on the io scheduler. Success goes to
                // MucReviewDeleteAck, and failure goes to ReviewDeleteErrorHandler, which posts a
                // toast.
                GroupManager.getInstance()
                        .deleteMucReview(simpleName, reviewInfo.mucReviewId)
                        .subscribeOn(Schedulers.io())
                        .subscribe(MucReviewDeleteAck, ReviewDeleteErrorHandler)
            }
        }

        private fun deleteVote(simpleName: String, chatMessage: ChatMessage) {
            val voteInfo = chatMessage.getmVoteInfo()
            voteInfo?.let {
                // Same flow as deleteReview, but with the vote id and the vote handlers.
                GroupManager.getInstance()
                        .deleteMucVote(simpleName, voteInfo.mucVoteId)
                        .subscribe(MucVoteDeleteAck, VoteDeleteErrorHandler)
            }
        }

        @JvmStatic
        fun checkoutMsg(chatMessage: ChatMessage): Boolean {
            // True for exactly the two types that the other methods act on.
            return when (chatMessage.type) {
                "muc_vote", "muc_review" -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

    }
}
