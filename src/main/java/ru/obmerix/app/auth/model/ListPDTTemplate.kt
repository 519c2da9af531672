package ru.obmerix.app.auth.model

import c4.c_2

/**
 * Every field is nullable, so defaultFlag may be null rather than false.
 */
data class ListPDTTemplate(
    @c_2("templateId")
    var templateId: Int?,
    @c_2("defaultFlag")
    var defaultFlag: Boolean?,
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
