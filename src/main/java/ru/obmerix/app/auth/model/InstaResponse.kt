/*
 * Pairs the access_token string with a nested, non-null InstaUser object.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class InstaResponse(
    @SerializedName("access_token")
    var accessToken: String,
    @SerializedName("user")
    var user: InstaUser,
)
