/*
 * Gson model for an order request carrying ids, a trip date, contact details and passengers.
 */
package ru.obmerix.app.ticket.order.model

import ru.obmerix.app.ticket.passenger.model.Passenger
import com.google.gson.annotations.SerializedName

/**
 * Only passenger is non-nullable; the list goes out under the singular JSON key "passenger".
 */
data class CreateOrderBody(
    @SerializedName("guid")
    var guid: String?,
    @SerializedName("menuId")
    var menuId: Int?,
    @SerializedName("tripDate")
    var tripDate: String?,
    @SerializedName("schedId")
    var schedId: Int?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("passenger")
    var passenger: List<Passenger>
)
