package ru.obmerix.app.auth.model

import c4.c_2

/**
 * All three fields are nullable with no defaults, so each must be passed explicitly.
 */
data class ExtAuthBody(
    @c_2("code")
    var code: String?,
    @c_2("type")
    var type: String?,
    @c_2("extra")
    var extra: String?
)
