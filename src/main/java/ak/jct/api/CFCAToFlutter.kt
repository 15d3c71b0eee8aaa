/*
 * Pairs an action string with one certificate record for Gson serialization.
 */
package ak.jct.api

import com.google.gson.annotations.SerializedName

data class CFCAToFlutter(
    @SerializedName("action")
    val action: String,
    @SerializedName("data")
    val data: CFCACertInfo
)
