/*
 * Wraps one AddPDTEntry under the JSON key "entry" for Gson.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class AddPDTBody(
    @SerializedName("entry")
    var entry: AddPDTEntry?
)
