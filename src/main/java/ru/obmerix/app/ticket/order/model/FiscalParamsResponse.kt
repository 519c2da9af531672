/*
 * Holds common fiscal parameters and a list of per-item FiscalItemParams groups; either list may
 * be null.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class FiscalParamsResponse(
    @SerializedName("commonParams")
    var commonParams: List<FiscalParam>?,
    @SerializedName("items")
    var items: List<FiscalItemParams>?
)
