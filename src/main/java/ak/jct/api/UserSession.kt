/*
 * Session response holding token, expire, an optional authority list and an optional user.
 */
package ak.jct.api

import ak.api.BaseResponse
import ak.im.modules.jct.utils.JctUserInfo as UserInfo
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every parameter has a default, so Gson fills these var fields in place, and authority and user
 * stay null when their keys are missing.
 */
class UserSession(
    @SerializedName("token")
    var token: String = "",
    @SerializedName("expire")
    var expire: String = "",
    @SerializedName("authority")
    var authority: ArrayList<String>? = null,
    @SerializedName("user")
    var user: UserInfo? = null
): BaseResponse()
