/*
 * Certificate details that Gson maps to and from JSON, each key spelled exactly like its property.
 */
package ak.jct.api

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so Kotlin callers must supply every field.
 */
data class CFCACertInfo(
    @SerializedName("type")
    val type: String,
    @SerializedName("sn")
    val sn: String,
    @SerializedName("issuerDN")
    val issuerDN: String,
    @SerializedName("notBefore")
    val notBefore: Long,
    @SerializedName("notAfter")
    val notAfter: Long,
    @SerializedName("subjectDN")
    val subjectDN: String,
    @SerializedName("status")
    val status: Int
)
