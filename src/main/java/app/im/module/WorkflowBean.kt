/*
 * Response model; Gson fills workflowId from the JSON "id" field.
 */
package app.im.module

import ak.api.BaseResponse
import com.google.gson.annotations.SerializedName

class WorkflowBean : BaseResponse() {
    @SerializedName("id")
    lateinit var workflowId: String
}
