/*
 * Extends BaseResponse with one integer from JSON key seqno, zero when absent.
 */
package app.im.module

import ak.api.BaseResponse
import com.google.gson.annotations.SerializedName

class SeqNoBean : BaseResponse() {
    @SerializedName("seqno")
    var seqNo = 0
}
