package app.im.module;

import ak.api.BaseResponse;

/**
 * Reply of app/getworkflowpermission.
 */
public class WorkflowPermissionResult extends BaseResponse {
}
