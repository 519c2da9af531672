/*
 * Gson model reading a nullable orderId and token from an order-creation reply.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class CreateOrderResponse(
    @SerializedName("orderId")
    var orderId: Int?,
    @SerializedName("token")
    var token: String?,
)
