package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * templateId is Int? and stays null whenever no value is set.
 */
data class AddPDTResponse(
    @c_2("templateId")
    var templateId: Int?
)
