package ru.obmerix.app.auth.model

import c4.c_2

/**
 * Every field is nullable, so userId and the error fields each need a null check.
 */
data class CreateAccountResponse(
    @c_2("userId")
    var userId: String?,
    @c_2("errorSection")
    var errorSection: String?,
    @c_2("errorCode")
    var errorCode: Int?,
    @c_2("message")
    var message: String?,
    @c_2("detail")
    var detail: String?
)
