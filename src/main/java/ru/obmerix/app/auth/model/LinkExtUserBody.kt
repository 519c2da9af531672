package ru.obmerix.app.auth.model

import c4.c_2

/**
 * email and mobile are both nullable with no defaults, so each must be passed explicitly.
 */
data class LinkExtUserBody(
    @c_2("email")
    var email: String?,
    @c_2("mobile")
    var mobile: String?
)
