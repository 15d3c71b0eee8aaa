/*
 * Holds one member record read from or written to JSON through Gson, with each property bound to
 * the JSON key named in its SerializedName annotation.
 */
package ak.jct.api.model.member

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson can
 * build an instance where keys absent from the JSON keep their defaults: empty strings, zero for
 * Int fields and a fresh Object for the Any? fields. An Any? field takes whatever Gson reads for
 * its key, such as a Double for a number, a String, a list or map for arrays and objects, or null.
 * Each Any() default is a new object compared by identity, so two instances built only from
 * defaults are not equal under the generated equals.
 */
data class CgMember (
    @SerializedName("address") val address: String = "",
    @SerializedName("agreeState") val agreeState: Any? = Any(),
    @SerializedName("auditState") val auditState: Int = 0,
    @SerializedName("cardBack") val cardBack: String = "",
    @SerializedName("cardFront") val cardFront: String = "",
    @SerializedName("city") val city: Any? = Any(),
    @SerializedName("county") val county: Any? = Any(),
    @SerializedName("creator") val creator: Any? = Any(),
    @SerializedName("deptName") val deptName: Any? = Any(),
    @SerializedName("directlyUnit") val directlyUnit: Any? = Any(),
    @SerializedName("directlyUnitName") val directlyUnitName: Any? = Any(),
    @SerializedName("email") val email: String = "",
    @SerializedName("equipmentForbidden") val equipmentForbidden: Int = 0,
    @SerializedName("equipmentUsersType") val equipmentUsersType: Any? = Any(),
    @SerializedName("handHeldIdcard") val handHeldIdcard: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("idCard") val idCard: String = "",
    @SerializedName("largeUnit") val largeUnit: Any? = Any(),
    @SerializedName("largeUnitName") val largeUnitName: Any? = Any(),
    @SerializedName("lastlogin") val lastlogin: String = "",
    @SerializedName("loginIp") val loginIp: Any? = Any(),
    @SerializedName("loginTimes") val loginTimes: Int = 0,
    @SerializedName("memberState") val memberState: Int = 0,
    @SerializedName("memberType") val memberType: Int = 0,
    @SerializedName("militaryName") val militaryName: Any? = Any(),
    @SerializedName("parentId") val parentId: String = "",
    @SerializedName("parentUnitId") val parentUnitId: Any? = Any(),
    @SerializedName("passTime") val passTime: Any? = Any(),
    @SerializedName("password") val password: String = "",
    @SerializedName("province") val province: Any? = Any(),
    @SerializedName("pubAudit") val pubAudit: Any? = Any(),
    @SerializedName("pubIsAudit") val pubIsAudit: Int = 0,
    @SerializedName("randomSalt") val randomSalt: String = "",
    @SerializedName("regdate") val regdate: String = "",
    @SerializedName("roleIds") val roleIds: Any? = Any(),
    @SerializedName("roleList") val roleList: Any? = Any(),
    @SerializedName("suggestion") val suggestion: Any? = Any(),
    @SerializedName("telCode") val telCode: Any? = Any(),
    @SerializedName("telphone") val telphone: String = "",
    @SerializedName("trueName") val trueName: String = "",
    @SerializedName("unitAddr") val unitAddr: Any? = Any(),
    @SerializedName("unitName") val unitName: String = "",
    @SerializedName("updateTime") val updateTime: String = "",
    @SerializedName("userName") val userName: String = ""
)
