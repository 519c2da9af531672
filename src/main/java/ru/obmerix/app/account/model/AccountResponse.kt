/*
 * Holds one account reply as Gson parses it, each property bound to the JSON key in its
 * SerializedName. The same shape carries both profile data and error details (errorSection,
 * errorCode, message, detail).
 */
package ru.obmerix.app.account.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so a parsed instance can be changed in place, and only login is typed
 * non-null.
 */
data class AccountResponse(
        @SerializedName("login")
        var login: String,
        @SerializedName("mobile")
        var mobile: String?,
        @SerializedName("userId")
        var userId: String?,
        @SerializedName("emailConfirmed")
        var emailConfirmed: Boolean?,
        @SerializedName("mobileConfirmed")
        var mobileConfirmed: Boolean?,
        @SerializedName("lastLoginTime")
        var lastLoginTime: String?,
        @SerializedName("spamAllowed")
        var spamAllowed: Boolean?,
        @SerializedName("errorSection")
        var errorSection: String?,
        @SerializedName("errorCode")
        var errorCode: Int?,
        @SerializedName("message")
        var message: String?,
        @SerializedName("detail")
        var detail: String?
)
