/*
 * Gson request body that asks for a transaction's status by orderId and token. The lang field is
 * serialized as "language", and it and provider default to fixed strings.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

data class GetTxnStatusRequestBody(
    @SerializedName("orderId")
    var orderId: Int?,

    @SerializedName("token")
    var token: String?,

    @SerializedName("csrfToken")
    var csrfToken: String?,

    @SerializedName("language")
    var lang: String? = "ru",

    @SerializedName("provider")
    var provider: String? = "RURU"
)
