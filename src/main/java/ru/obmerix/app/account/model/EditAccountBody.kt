/*
 * Request body for an account edit; both fields default to null, so callers set only what changes.
 */
package ru.obmerix.app.account.model

import com.google.gson.annotations.SerializedName

data class EditAccountBody(
        @SerializedName("newSpamAllowed")
        var newSpamAllowed: Boolean? = null,
        @SerializedName("newPassword")
        var newPassword: String? = null
)
