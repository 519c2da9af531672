/*
 * Carries login, mobile, password and a spamAllowed flag, each mapped by Gson to the same-named
 * JSON key.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class CreateAccountBody(
    @SerializedName("login")
    var login: String?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("password")
    var password: String?,
    @SerializedName("spamAllowed")
    var spamAllowed: Boolean? = false,
)
