/*
 * Holds one user's profile as read from a JSON response, on top of the app's BaseResponse type.
 * Gson binds each JSON key to the property named in its @SerializedName annotation; properties
 * whose keys are missing keep their initializers.
 */
package ak.im.modules.jct.utils

import ak.api.BaseResponse as BaseReturnData
import com.google.gson.annotations.SerializedName

class JctUserInfo : BaseReturnData() {
    companion object {
    }

    /**
     * The annotation string, not the property name, is what Gson matches, so a property can be
     * renamed freely but changing the string changes which key fills it.
     */
    @SerializedName("memberState")
    var memberState = 0

    @SerializedName("pubIsAudit")
    var pubIsAudit = 0

    @SerializedName("equipmentUsersType")
    var equipmentUsersType = 0

    @SerializedName("id")
    var id = ""

    @SerializedName("userName")
    var userName = ""

    @SerializedName("password")
    var password = ""

    @SerializedName("trueName")
    var trueName = ""

    @SerializedName("idCard")
    var idCard = ""

    /**
     * The key "email" fills the property eMail.
     */
    @SerializedName("email")
    var eMail = ""

    @SerializedName("telphone")
    var telphone = ""

    @SerializedName("unitName")
    var unitName = ""

    @SerializedName("unitAddr")
    var unitAddr = ""

    @SerializedName("regdate")
    var regDate = ""

    /**
     * memberType starts at 10 rather than 0, so a response without this key yields 10.
     */
    @SerializedName("memberType")
    var memberType = 10

    @SerializedName("loginIp")
    var loginIp = ""

    @SerializedName("lastlogin")
    var lastLogin = ""

    /**
     * auditState likewise starts at 20 when the key is absent.
     */
    @SerializedName("auditState")
    var auditState = 20

    @SerializedName("updateTime")
    var updateTime = ""

    @SerializedName("parentUnitId")
    var parentUnitId = ""

    @SerializedName("province")
    var province = ""

    @SerializedName("city")
    var city = ""

    @SerializedName("county")
    var county = ""

    @SerializedName("randomSalt")
    var randomSalt = ""

    /**
     * The key "cardFront" fills the property cardFont.
     */
    @SerializedName("cardFront")
    var cardFont = ""

    @SerializedName("cardBack")
    var cardBack = ""

    @SerializedName("handHeldIdcard")
    var handHeldIdCard = ""

    @SerializedName("parentId")
    var parentId = ""

    @SerializedName("militaryName")
    var militaryName = ""

    @SerializedName("largeUnit")
    var largeUnit = ""

    @SerializedName("largeUnitName")
    var largeUnitName = ""

    @SerializedName("directlyUnit")
    var directlyUnit = ""

    @SerializedName("directlyUnitName")
    var directlyUnitName = ""

    @SerializedName("creator")
    var creator = ""

    @SerializedName("deptName")
    var deptName = ""

    @SerializedName("passTime")
    var passTime = ""

    @SerializedName("address")
    var address = ""

    @SerializedName("pubAudit")
    var pubAudit = ""

    @SerializedName("telCode")
    var telCode = ""

    /**
     * roleList is typed as a String, so Gson will fail on a JSON array or object under this key.
     */
    @SerializedName("roleList")
    var roleList = ""

    @SerializedName("agreeState")
    var agreeState = ""

    @SerializedName("suggestion")
    var suggestion = ""
}
