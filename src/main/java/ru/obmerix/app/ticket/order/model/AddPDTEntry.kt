/*
 * Holds a person's name parts plus a document type and number, all nullable strings, which Gson
 * maps to the annotated JSON keys.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class AddPDTEntry(
    @SerializedName("firstName")
    var firstName: String?,
    @SerializedName("middleName")
    var middleName: String?,
    @SerializedName("surname")
    var surname: String?,
    @SerializedName("docType")
    var docType: String?,
    @SerializedName("docNumber")
    var docNumber: String?
)
