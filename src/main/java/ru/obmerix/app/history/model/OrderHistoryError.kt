/*
 * Error payload parsed by Gson; every field is nullable, so missing JSON keys simply stay null.
 */
package ru.obmerix.app.history.model

import com.google.gson.annotations.SerializedName

data class OrderHistoryError(
    @SerializedName("errorSection")
    var errorSection: String?,
    @SerializedName("errorCode")
    var errorCode: Int?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("detail")
    var detail: String?
)
