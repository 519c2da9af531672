/*
 * A single name and value string pair, both nullable and mapped by Gson.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class FiscalParam(
    @SerializedName("name")
    var name: String?,
    @SerializedName("value")
    var value: String?
)
