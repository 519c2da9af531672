/*
 * Gson model for the order history reply, whose sections arrive under the JSON key "order".
 */
package ru.obmerix.app.history.model

import com.google.gson.annotations.SerializedName

const val ORDER_HISTORY_NESTED_TYPE = "orderHistoryNestedType"
const val ORDER_HISTORY_SECTION_TYPE = "orderHistorySectionType"

data class OrderHistoryResponse(
    @SerializedName("order")
    var orders: List<OrderHistorySection>?
)
