package ru.obmerix.app.auth.model

import c4.c_2

/**
 * id is the only non-nullable field; the three profile fields may be null.
 */
data class InstaUser(
    @c_2("id")
    var id: String,
    @c_2("username")
    var username: String?,
    @c_2("full_name")
    var fullName: String?,
    @c_2("profile_picture")
    var profilePicture: String?,
)
