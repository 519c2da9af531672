/*
 * Holds a non-null id with optional username, full name and picture; snake_case JSON keys map onto
 * camelCase properties.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class InstaUser(
    @SerializedName("id")
    var id: String,
    @SerializedName("username")
    var username: String?,
    @SerializedName("full_name")
    var fullName: String?,
    @SerializedName("profile_picture")
    var profilePicture: String?,
)
