package ru.obmerix.app.account.model

import c4.c_2

/**
 * Only login is non-null. Every other field may be absent, including the error fields
 * errorSection, errorCode, message and detail.
 */
data class AccountResponse(
        @c_2("login")
        var login: String,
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
        var spamAllowed: Boolean?,
        @c_2("errorSection")
        var errorSection: String?,
        @c_2("errorCode")
        var errorCode: Int?,
        @c_2("message")
        var message: String?,
        @c_2("detail")
        var detail: String?
)
