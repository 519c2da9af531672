/*
 * Holds the account details Gson reads from a login reply by the serialized names. lastLoginTime
 * is kept as a raw string, and each field may be null if its key is absent.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class LoginUserResponse(
    @SerializedName("login")
    var login: String?,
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
    var spamAllowed: Boolean?
)
