/*
 * Gson maps the JSON keys workflow_defines and result_md5 onto these fields. If the reply lacks a
 * key, its getter returns null.
 */
package app.im.module;

import java.util.List;

import ak.api.BaseResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of app/new_query_workflowdefine: the workflow definitions.
 */
public class WorkflowDefineResult extends BaseResponse {
    @SerializedName("workflow_defines")
    private List<Workflow> workflows;
    @SerializedName("result_md5")
    private String resultMd5;

    public List<Workflow> getWorkflows() {
        return workflows;
    }

    public String getResultMd5() {
        return resultMd5;
    }
}
