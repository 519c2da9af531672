package ru.obmerix.app.auth.model

import c4.c_2

/**
 * lastLoginTime stays a raw String with no parsing here, and each flag may be null.
 */
data class LoginUserResponse(
    @c_2("login")
    var login: String?,
    @c_2("mobile")
    var mobile: String?,
    @c_2("userId")
    var userId: String?,
    @c_2("emailConfirmed")
    var emailConfirmed: Boolean?,
    @c_2("mobileConfirmed")
    var mobileConfirmed: Boolean?,
    @c_2("lastLoginTime")
    var lastLoginTime: String?,
    @c_2("spamAllowed")
    var spamAllowed: Boolean?
)
