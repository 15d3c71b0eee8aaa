package app.im.module;

import java.util.List;

import ak.api.BaseResponse;

/**
 * Reply of app/new_query_workflowdefine: the workflow definitions.
 */
public class WorkflowDefineResult extends BaseResponse {
    private List<Workflow> workflows;
    private String resultMd5;

    public List<Workflow> getWorkflows() {
        return workflows;
    }

    public String getResultMd5() {
        return resultMd5;
    }
}
