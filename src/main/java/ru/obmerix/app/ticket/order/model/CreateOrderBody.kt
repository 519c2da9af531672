package ru.obmerix.app.ticket.order.model

import c4.c_2
import ru.obmerix.app.ticket.passenger.model.Passenger

/**
 * Only passenger is non-nullable; an empty list is still accepted here.
 */
data class CreateOrderBody(
    @c_2("guid")
    var guid: String?,
    @c_2("menuId")
    var menuId: Int?,
    @c_2("tripDate")
    var tripDate: String?,
    @c_2("schedId")
    var schedId: Int?,
    @c_2("email")
    var email: String?,
    @c_2("mobile")
    var mobile: String?,
    @c_2("passenger")
    var passenger: List<Passenger>
)
