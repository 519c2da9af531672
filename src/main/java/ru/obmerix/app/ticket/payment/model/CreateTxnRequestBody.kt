/*
 * Gson request body that creates a payment transaction for an order, with an amount, a source, a
 * Param list and a language.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

/**
 * provider, serviceId and landingUrl default to fixed strings and csrfToken defaults to null, so
 * callers may omit them.
 */
data class CreateTxnRequestBody(
    @SerializedName("orderId")
    var orderId: Int?,

    @SerializedName("amount")
    var amount: Int?,

    @SerializedName("source")
    var source: String?,

    @SerializedName("params")
    var params: List<Param>?,

    @SerializedName("language")
    var language: String?,

    @SerializedName("provider")
    var provider: String? = "RURU",

    @SerializedName("serviceId")
    var serviceId: String? = "TICKET",

    @SerializedName("landingUrl")
    var landingUrl: String? = "https://site/widget/status",

    @SerializedName("csrfToken")
    var csrfToken: String? = null
)
