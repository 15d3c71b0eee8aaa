/*
 * Response carrying one cgMember, and a missing key leaves the default Member() in place.
 */
package ak.jct.api

import ak.api.BaseResponse
import ak.jct.api.model.member.CgMember as Member
import com.google.gson.annotations.SerializedName

data class JCPersoUserInfo(
    @SerializedName("cgMember")
    val cgMember: Member = Member()
): BaseResponse()
