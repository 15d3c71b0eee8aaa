/*
 * Map step after a workflow submit that records the presenter's attachment paths under the
 * returned workflow id, then passes the bean on unchanged.
 */
package app.presenter.impl

import app.im.module.WorkflowBean

import ak.im.sdk.manager.MessageManager
import ak.im.utils.Logger

import io.reactivex.functions.Function

class AttachPathsMapper(private val presenter: SubmitPresenterImpl):Function<WorkflowBean,WorkflowBean> {
    override fun apply(t: WorkflowBean): WorkflowBean {
        //按审批单/评价单ID保存附件路径列表
        if (t.returnCode==0) {
            // Map keys are ignored; each value list is added under the same workflow id.
            for ((_, value) in presenter.attachPaths.entries) {
                MessageManager.addVoteOrReviewAttachPathList(t.workflowId, value)
            }
        }else{
            Logger.w("","return code is not null:${t.returnCode},des:${t.description}")
        }
        return t
    }
}
