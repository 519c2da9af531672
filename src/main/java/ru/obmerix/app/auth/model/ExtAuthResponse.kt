package ru.obmerix.app.auth.model

import c4.c_2

/**
 * Only aeToken and prefixedExtUid are non-nullable; every other field, including the error group
 * below, is nullable and needs a null check.
 */
data class ExtAuthResponse(
    @c_2("status")
    var status: Int?,
    @c_2("aeToken")
    var aeToken: String,
    @c_2("dateCreated")
    var dateCreated: String?,
    @c_2("dateExpires")
    var dateExpires: String?,
    @c_2("fullUserName")
    var fullUserName: String?,
    @c_2("prefixedExtUid")
    var prefixedExtUid: String,
    @c_2("email")
    var email: String?,
    @c_2("mobile")
    var mobile: String?,
    //error
    @c_2("errorSection")
    var errorSection: String?,
    @c_2("errorCode")
    var errorCode: Int?,
    @c_2("message")
    var message: String?,
    @c_2("detail")
    var detail: String?,
)
