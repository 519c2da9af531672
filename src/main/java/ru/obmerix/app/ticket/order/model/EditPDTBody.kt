package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * templateId sits beside the entry, not inside it, unlike AddPDTBody.
 */
data class EditPDTBody(
    @c_2("entry")
    var entry: EditPDTEntry?,
    @c_2("templateId")
    var templateId: Int?
)
