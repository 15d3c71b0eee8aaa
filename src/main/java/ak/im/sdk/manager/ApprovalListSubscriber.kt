/*
 * Turns one call to queryApprovalNotificationList with the left and right bounds into an
 * Observable source that emits the returned list once and then completes.
 */
package ak.im.sdk.manager

import app.im.module.ChatMessage
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits one page of approval notices read from the database. */
internal class ApprovalListSubscriber(private val manager: ApprovalNotificationManager, private val left: Int, private val right: Int) : ObservableOnSubscribe<List<ChatMessage>> {
    override fun subscribe(emitter: ObservableEmitter<List<ChatMessage>>) {
        // The query runs synchronously on whatever thread calls subscribe.
        emitter.onNext(manager.queryApprovalNotificationList(left, right))
        emitter.onComplete()
    }
}
