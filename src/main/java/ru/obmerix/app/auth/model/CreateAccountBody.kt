package ru.obmerix.app.auth.model

import c4.c_2

/**
 * Only spamAllowed has a default (false); login, mobile and password must always be passed, even
 * as null.
 */
data class CreateAccountBody(
    @c_2("login")
    var login: String?,
    @c_2("mobile")
    var mobile: String?,
    @c_2("password")
    var password: String?,
    @c_2("spamAllowed")
    var spamAllowed: Boolean? = false,
)
