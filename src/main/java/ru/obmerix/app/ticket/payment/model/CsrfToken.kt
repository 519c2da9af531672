/*
 * Gson wrapper for a single nullable csrfToken value.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

data class CsrfToken(
    @SerializedName("csrfToken")
    var csrfToken: String?
)
