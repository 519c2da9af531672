/*
 * Groups one FiscalParam list under the JSON key "itemParams".
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class FiscalItemParams(
    @SerializedName("itemParams")
    var itemParams: List<FiscalParam>?
)
