/*
 * Turns a workflow submit result into user feedback and navigation.
 */
package app.presenter.impl

import app.im.module.WorkflowBean

import ak.common.StringRes

import android.text.TextUtils

import io.reactivex.functions.Consumer

class SubmitResultConsumer(private val presenter:SubmitPresenterImpl) :Consumer<WorkflowBean> {
    override fun accept(t: WorkflowBean?) {
        presenter.mView.iBaseActivity.dismissPGDialog()
        val wfb = t!!
        // Zero means success: the details screen opens only when a workflow id came back, and the
        // screen finishes either way; any other code shows the returned description as a toast.
        if (wfb.returnCode==0){
            presenter.mView.iBaseActivity.showToast(StringRes.submit_success)
            if (!TextUtils.isEmpty(wfb.workflowId)) {
                presenter.mView.toDetailsActivity(wfb.workflowId)
            }
            presenter.mView.reallyWantToFinish()
        }else{
            presenter.mView.iBaseActivity.showToast(wfb.description)
        }
    }
}
