package app.im.module;

import ak.api.BaseResponse;

/**
 * Reply of app/workflowquery and app/workflowcreatorprocess: one approval's details.
 */
public class WorkflowDetailResult extends BaseResponse {
}
