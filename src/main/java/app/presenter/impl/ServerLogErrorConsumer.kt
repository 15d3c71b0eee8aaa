/*
 * Rx error consumer that hands each received throwable unchanged to ActivityUtils.logException.
 */
package app.presenter.impl

import ak.im.utils.ActivityUtils

import io.reactivex.functions.Consumer

object ServerLogErrorConsumer:Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        ActivityUtils.logException(t)
    }
}
