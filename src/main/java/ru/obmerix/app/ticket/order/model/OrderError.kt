/*
 * Holds one error record read from JSON by Gson; each nullable field takes the value of its
 * matching serialized key.
 */
package ru.obmerix.app.ticket.order.model

import com.google.gson.annotations.SerializedName

data class OrderError(
    @SerializedName("errorSection") var errorSection: String?,
    @SerializedName("errorCode") var errorCode: Int?,
    @SerializedName("message") var message: String?,
    @SerializedName("detail") var detail: String?

)
