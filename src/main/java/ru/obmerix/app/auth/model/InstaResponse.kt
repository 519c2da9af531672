package ru.obmerix.app.auth.model

import c4.c_2

/**
 * Unlike most models in this package, accessToken and user are non-nullable.
 */
data class InstaResponse(
    @c_2("access_token")
    var accessToken: String,
    @c_2("user")
    var user: InstaUser,
)
