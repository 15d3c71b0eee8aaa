/*
 * On a click, clears the WorkflowApplyActivity state, records the item id and the clicked view as
 * its container, then opens workflow selection for the group and item. The view must be a
 * ViewGroup and both ids non-null.
 */
package ak.im.ui.activity

import app.im.module.WorkflowItem
import app.im.module.Workflow
import ak.im.utils.ActivityUtils

import android.view.View
import android.view.ViewGroup

class WorkflowApplyClickListener(private val activity: WorkflowApplyActivity, private val item: WorkflowItem, private val group: Workflow)
    : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.reset()
            activity.itemId = item.id!!
            activity.container = v as ViewGroup
            ActivityUtils.startWorkflowSelectActivity(group.id!!, item.id!!, activity)
        }
    }
