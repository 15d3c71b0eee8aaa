/*
 * Success check for responses that also passes one fixed non-zero return code besides 0; any other
 * code toasts the description and fails, so BaseObserver.onNext routes the value to onHandleError.
 */
package ak.api

import ak.api.BaseResponse as BaseReturnData
import ak.im.ui.activity.IBaseActivity

abstract class BaseErrorCodeObserver<T : BaseReturnData>(
    override val iBaseActivity: IBaseActivity? = null,
    override val isNeedLoading: Boolean = false
) : BaseObserver<T>() {
    companion object {
        private const val TAG = "BaseErrorCodeObserver"
    }

    override fun checkData(data: BaseReturnData): Boolean {

        // 536871617 is accepted as success as well as 0
        if (data.returnCode != 0 && data.returnCode != 536871617) {
            showToast(data.description)
            return false
        }
        return true
    }

}
