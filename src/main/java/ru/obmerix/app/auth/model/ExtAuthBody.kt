/*
 * Holds code, type and extra strings, all nullable, under same-named JSON keys.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class ExtAuthBody(
    @SerializedName("code")
    var code: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("extra")
    var extra: String?
)
