/*
 * Base RxJava observer for BaseResponse calls, tying each request to an optional activity's
 * progress dialog and toasts. onSubscribe shows the dialog when isNeedLoading is set, and onNext
 * or onError dismisses it. onNext runs checkData, then calls onHandleSuccess or onHandleError.
 */
package ak.api

import ak.api.BaseResponse as BaseReturnData
import ak.common.StringRes
import ak.im.ui.activity.IBaseActivity
import ak.im.utils.Logger
import ak.rxjava.AKObserver
import io.reactivex.disposables.Disposable
import java.net.SocketTimeoutException
import retrofit2.HttpException

abstract class BaseObserver<T : BaseReturnData>(open val iBaseActivity: IBaseActivity? = null, open val isNeedLoading: Boolean = false) : AKObserver<T>() {
    companion object {
        private var TAG = "BaseObserver"
    }

    protected open fun showToast(msg: String?) {
        if (iBaseActivity != null && msg != null)
            iBaseActivity?.showToast(msg)
    }


    open fun checkData(data: BaseReturnData): Boolean {
        if (data.returnCode != 0) {
            showToast(data.description)
            return false
        }
        return true
    }


    protected open fun onHandleError(t: T) {
    }

    protected abstract fun onHandleSuccess(t: T)


    override fun onComplete() {
        Logger.i(TAG, "onComplete")
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        Logger.i(TAG, "error:$e")
        // With no activity there is nothing to dismiss or toast, so the error is only logged.
        iBaseActivity ?: return
        if (isNeedLoading)
            iBaseActivity?.dismissPGDialog()
        // HTTP, timeout and every other error end in the same check_connection message.
        if (e is HttpException) {
            showToast(iBaseActivity!!.context.resources.getString(StringRes.check_connection))
        } else if (e is SocketTimeoutException) {
            showToast(iBaseActivity!!.context.resources.getString(StringRes.check_connection))
        } else
            showToast(iBaseActivity!!.context.resources.getString(StringRes.check_connection))
    }

    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        if (isNeedLoading && iBaseActivity != null)
            iBaseActivity?.showPGDialog(StringRes.please_wait)
    }

    override fun onNext(value: T) {
        if (isNeedLoading && iBaseActivity != null)
            iBaseActivity?.dismissPGDialog()
        if (checkData(value))
            onHandleSuccess(value)
        else {
            onHandleError(value)
            // Only reached when an overriding checkData rejects a code-0 value; the default check
            // has already toasted non-zero codes, so this avoids a second toast.
            if (value.description != null && value.returnCode == 0)
                showToast(value.description)
        }

    }
}
