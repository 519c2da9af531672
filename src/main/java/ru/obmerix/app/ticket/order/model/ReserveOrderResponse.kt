/*
 * Carries an order's cost and its reserved-until value, kept as raw text, as read from JSON.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class ReserveOrderResponse(
    @SerializedName("cost") var cost: Int?,
    @SerializedName("reservedUntil") var reservedUntil: String?
)
