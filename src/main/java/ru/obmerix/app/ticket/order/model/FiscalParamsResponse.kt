package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * Parameters nest two levels: each entry in items carries its own itemParams list.
 */
data class FiscalParamsResponse(
    @c_2("commonParams")
    var commonParams: List<FiscalParam>?,
    @c_2("items")
    var items: List<FiscalItemParams>?
)
