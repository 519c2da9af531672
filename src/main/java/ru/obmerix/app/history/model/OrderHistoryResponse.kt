package ru.obmerix.app.history.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key is the singular "order" even though it holds a list; null when absent.
 */
data class OrderHistoryResponse(
    @SerializedName("order")
    var orders: List<OrderHistorySection>?
)
