package app.im.module;

import ak.api.BaseResponse;

/**
 * Reply of app/workflowlist: one page of approvals.
 */
public class ApprovalListResult extends BaseResponse {
}
