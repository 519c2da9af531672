/*
 * Has the same five nullable fields and JSON keys as AddPDTEntry, but as a separate type used by
 * EditPDTBody.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class EditPDTEntry(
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
