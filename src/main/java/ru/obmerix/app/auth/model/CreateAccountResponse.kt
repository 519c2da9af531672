/*
 * Holds a userId and the error fields errorSection, errorCode, message and detail; all are
 * nullable, so any may be missing from the JSON.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class CreateAccountResponse(
    @SerializedName("userId")
    var userId: String?,
    @SerializedName("errorSection")
    var errorSection: String?,
    @SerializedName("errorCode")
    var errorCode: Int?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("detail")
    var detail: String?
)
