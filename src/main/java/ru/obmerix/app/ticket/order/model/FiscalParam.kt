package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * Both name and value are nullable Strings, not parsed or typed here.
 */
data class FiscalParam(
    @c_2("name")
    var name: String?,
    @c_2("value")
    var value: String?
)
