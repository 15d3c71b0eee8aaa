/*
 * Carries one notification's fields, mostly strings mapped by Gson from JSON keys. Every parameter
 * has a default, so Kotlin generates a no-arg constructor, and keys missing from the JSON keep
 * their defaults: empty strings, and true for needNoticeUser.
 */
package app.im.module

import com.google.gson.annotations.SerializedName

/**
 * The first two properties have no SerializedName, so Gson matches them by property name, while
 * JSON key type fills exitGroupType.
 */
data class NotificationBean(
        var notificationType:String = "",
        var needNoticeUser:Boolean = true,
        @SerializedName("requester")
        val requester:String = "",
        @SerializedName("requesterJid")
        val requesterJid:String = "",
        @SerializedName("receiver")
        val receiver:String = "",
        @SerializedName("receiverJid")
        val receiverJid:String = "",
        @SerializedName("reason")
        val reason:String = "",
        @SerializedName("mucroom")
        val mucroom:String = "",
        @SerializedName("operator")
        val operator:String = "",
        @SerializedName("operatorJid")
        val operatorJid:String = "",
        @SerializedName("type")
        val exitGroupType:String = "",
        @SerializedName("avatarurl")
        val groupAvatarUrl:String = "",
        @SerializedName("mucroomnickname")
        val groupNickName:String = ""
)
