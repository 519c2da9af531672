/*
 * Holds a single mutable token string that Gson maps from the JSON key "token".
 */
package ru.obmerix.app.main.model

import com.google.gson.annotations.SerializedName

data class ConfirmationResponse(@SerializedName("token") var token: String)
