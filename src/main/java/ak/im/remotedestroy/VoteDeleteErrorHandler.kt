/*
 * Error callback for vote deletion, like the review handler: posts a remote_destroy_failed toast
 * event, then logs the throwable.
 */
package ak.im.remotedestroy

import ak.group.event.ToastEventFactory
import ak.im.R
import ak.im.utils.ActivityUtils
import ak.im.utils.EventBusHelper

import io.reactivex.functions.Consumer

internal object VoteDeleteErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.remote_destroy_failed))
        ActivityUtils.logRXException(t)
    }
}
