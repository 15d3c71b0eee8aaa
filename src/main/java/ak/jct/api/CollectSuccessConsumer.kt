/*
 * Shows a toast after a collect reply: only code 0 counts as success, and delCollect picks the
 * cancelled-collect text over the collected text.
 */
package ak.jct.api

import ak.group.event.ToastEventFactory
import ak.im.utils.EventBusHelper
import io.reactivex.functions.Consumer

internal object CollectSuccessConsumer : Consumer<JctCollectData> {
    override fun accept(jctCollectData: JctCollectData) {
        if (jctCollectData.code == 0) {
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(if (!jctCollectData.delCollect) "收藏成功" else "取消收藏成功"))
        }
    }
}
