/*
 * Gson response with a transaction's status, its statusText and a confirmUrl, all nullable.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

data class GetTxnStatusResponse(
    @SerializedName("status")
    var status: String?,

    @SerializedName("statusText")
    var statusText: String?,

    @SerializedName("confirmUrl")
    var confirmUrl: String?
)
