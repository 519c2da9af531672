package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * The entry may be null, so a body can be built with no entry at all.
 */
data class AddPDTBody(
    @c_2("entry")
    var entry: AddPDTEntry?
)
