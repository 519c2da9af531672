/*
 * Gson model of one document type: id, name, input mask, length limits and description. All six
 * fields are nullable.
 */
package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

data class DocumentType(

    @SerializedName("docTypeId") var docTypeId: String?,
    @SerializedName("docTypeName") var docTypeName: String?,
    @SerializedName("inputMask") var inputMask: String?,
    @SerializedName("minLength") var minLength: Int?,
    @SerializedName("maxLength") var maxLength: Int?,
    @SerializedName("description") var description: String?

)
