/*
 * Gson model reading a nullable integer templateId from a JSON reply.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class AddPDTResponse(
    @SerializedName("templateId")
    var templateId: Int?
)
