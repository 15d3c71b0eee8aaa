/*
 * Rx error consumer that hands each throwable to ActivityUtils.logException.
 */
package ak.h.c.jct

import ak.im.utils.ActivityUtils

/**
 * Logs errors.
 */
internal object LogErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) = ActivityUtils.logException(t)
}
