/*
 * Holds nullable email and mobile strings under same-named JSON keys.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class LinkExtUserBody(
    @SerializedName("email")
    var email: String?,
    @SerializedName("mobile")
    var mobile: String?
)
