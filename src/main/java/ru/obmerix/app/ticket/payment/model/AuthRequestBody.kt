/*
 * Gson request body with a nullable login, password and language.
 */
package ru.obmerix.app.ticket.payment.model

import com.google.gson.annotations.SerializedName

data class AuthRequestBody(
    @SerializedName("login")
    var login: String?,

    @SerializedName("password")
    var password: String?,

    @SerializedName("language")
    var language: String?
)
