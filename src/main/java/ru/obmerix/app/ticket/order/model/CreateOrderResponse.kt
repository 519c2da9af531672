package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * Both orderId and token are nullable, so Kotlin forces a null check before use.
 */
data class CreateOrderResponse(
    @c_2("orderId")
    var orderId: Int?,
    @c_2("token")
    var token: String?,
)
