/*
 * Observable source that pulls single-chat message statuses for the presenter's session within the
 * given time range and emits them as one list.
 */
package app.presenter.impl

import app.im.module.ChatMessage

import ak.im.sdk.manager.MessageManager
import ak.im.utils.Logger

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ChatStatusSubscriber(private val presenter: ApprovalNotificationPresenterImpl
                           , private val fromTime:Long
                           , private val toTime:Long):ObservableOnSubscribe<List<ChatMessage>> {
    override fun subscribe(emitter: ObservableEmitter<List<ChatMessage>>) {
        val session = presenter.session
        // Without a session it returns before emitting or completing, so subscribers get neither
        // onNext nor onComplete.
        if (session==null){
            Logger.w("ApprovalNotificationPresenterImpl","session info is null")
            return
        }
        val res = MessageManager.pullSingleChatMessageStatus(session.sessionId
                    , fromTime, toTime)
        // A null pull result emits nothing but the stream still completes.
        if (res!=null){
            emitter.onNext(res)
        }
        emitter.onComplete()
    }

}
