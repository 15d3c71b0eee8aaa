/*
 * Applies one batch of pulled message statuses to the approval notification list, changing the
 * presenter's message pool and adapter together so the two stay in step.
 */
package app.presenter.impl

import app.im.module.ChatMessage

import ak.im.utils.Logger
import ak.rx.BaseObserver

class ApprovalStatusObserver(private val presenter: ApprovalNotificationPresenterImpl) :BaseObserver<List<ChatMessage>>  () {
    override fun onNext(t: List<ChatMessage>) {
        val list = t
        for (msg in list) {
            val uniqueId = msg.uniqueId
            val msgInPool = presenter.messagePool.getOneMessage(uniqueId)
            if (msgInPool == null) {
                Logger.w("ApprovalNotificationPresenterImpl", "msgInPool is empty,some error happen,this msg should be exist in message pool：$uniqueId")
                continue
            }
            val status = msg.status
            // Only the delete and hide statuses remove a message; the pool entry is removed by
            // unique id and the adapter entry by the pooled object.
            if ("delete" == status || "hide" == status) {
                presenter.messagePool.removeOneMessage(uniqueId)
                presenter.adapter.deleteMessage(msgInPool)
            }
        }
        presenter.adapter.notifyDataChanged()
    }
}
