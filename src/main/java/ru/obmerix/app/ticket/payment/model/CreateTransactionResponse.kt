/*
 * Gson response with a nullable transaction id and its token.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

data class CreateTransactionResponse(
    @SerializedName("txnId")
    var txnId: String?,

    @SerializedName("txnToken")
    var txnToken: String?
)
