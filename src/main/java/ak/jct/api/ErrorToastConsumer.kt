/*
 * Error handler for user actions: it logs the throwable, then posts a generic operation-failed
 * toast through the event bus.
 */
package ak.jct.api

import ak.group.event.ToastEventFactory
import ak.im.utils.ActivityUtils
import ak.im.utils.EventBusHelper
import io.reactivex.functions.Consumer

internal object ErrorToastConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ActivityUtils.logException(throwable)
        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent("操作失败"))
    }
}
