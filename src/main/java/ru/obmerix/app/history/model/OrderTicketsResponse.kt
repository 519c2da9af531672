package ru.obmerix.app.history.model

import com.google.gson.annotations.SerializedName

/**
 * List of [Ticket]s received from API.
 */
data class OrderTicketsResponse(
    @SerializedName("ticket")
    var tickets : List<Ticket>?
)
