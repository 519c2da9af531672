package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * Holds one item's parameters; the list itself may be null or empty.
 */
data class FiscalItemParams(
    @c_2("itemParams")
    var itemParams: List<FiscalParam>?
)
