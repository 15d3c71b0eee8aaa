/*
 * Gson-bound code, delCollect flag and msg, where absent keys keep the defaults 0, false and the
 * default msg.
 */
package ak.jct.api

import com.google.gson.annotations.SerializedName

data class JctCollectData(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("delCollect")
    val delCollect: Boolean = false,
    @SerializedName("msg")
    val msg: String = ""
)
