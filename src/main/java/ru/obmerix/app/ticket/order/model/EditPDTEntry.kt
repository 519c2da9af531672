package ru.obmerix.app.ticket.order.model

import c4.c_2

/**
 * Fields match AddPDTEntry, but as separate data classes they never compare equal.
 */
data class EditPDTEntry(
    @c_2("firstName")
    var firstName: String?,
    @c_2("middleName")
    var middleName: String?,
    @c_2("surname")
    var surname: String?,
    @c_2("docType")
    var docType: String?,
    @c_2("docNumber")
    var docNumber: String?
)
