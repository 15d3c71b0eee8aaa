/*
 * Error end of a submit: it shows a failure toast, closes the progress dialog and logs the
 * throwable, in that order.
 */
package app.presenter.impl

import ak.common.StringRes
import ak.im.utils.ActivityUtils

import io.reactivex.functions.Consumer

class SubmitErrorConsumer(private val presenter:SubmitPresenterImpl):Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        presenter.mView.iBaseActivity.showToast(StringRes.submit_failed)
        presenter.mView.iBaseActivity.dismissPGDialog()
        ActivityUtils.logException(t)
    }
}
