/*
 * Holds one country's phone-number settings as parsed by Gson, with each property read from the
 * JSON key named in its annotation.
 */
package ru.obmerix.app.ticket.address.model

import com.google.gson.annotations.SerializedName

/**
 * Only prefix and mask are declared non-null; every other property may be absent from the JSON.
 */
data class Country(
    @SerializedName("country")
    var country: String?,

    @SerializedName("prefix")
    var prefix: String,

    @SerializedName("minDigits")
    var minDigits: Int?,

    @SerializedName("maxDigits")
    var maxDigits: Int?,

    @SerializedName("flag")
    var flag: String?,

    @SerializedName("mask")
    var mask: String,

    @SerializedName("default")
    var isDefault: Boolean?,

    @SerializedName("useForPayment")
    var useForPayment: Boolean?
)
