package ru.obmerix.app.account.model

import c4.c_2

/**
 * Both fields default to null, so one change can be sent without the other.
 */
data class EditAccountBody(
        @c_2("newSpamAllowed")
        var newSpamAllowed: Boolean? = null,
        @c_2("newPassword")
        var newPassword: String? = null
)
