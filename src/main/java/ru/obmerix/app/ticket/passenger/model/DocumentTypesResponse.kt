/*
 * Gson wrapper for the list under the "documentType" key.
 */
package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

data class DocumentTypesResponse(
    @SerializedName("documentType") var documentType : List<DocumentType>
)
