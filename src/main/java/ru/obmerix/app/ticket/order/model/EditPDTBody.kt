/*
 * Pairs an EditPDTEntry with a nullable templateId, each under its own Gson JSON key.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class EditPDTBody(
    @SerializedName("entry")
    var entry: EditPDTEntry?,
    @SerializedName("templateId")
    var templateId: Int?
)
