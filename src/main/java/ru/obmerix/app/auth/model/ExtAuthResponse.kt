/*
 * Holds a status, an aeToken with its created and expiry dates, user name, prefixedExtUid, email
 * and mobile, plus the same four error fields as CreateAccountResponse; Gson maps each property to
 * the key in its annotation.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class ExtAuthResponse(
    @SerializedName("status")
    var status: Int?,
    @SerializedName("aeToken")
    var aeToken: String,
    @SerializedName("dateCreated")
    var dateCreated: String?,
    @SerializedName("dateExpires")
    var dateExpires: String?,
    @SerializedName("fullUserName")
    var fullUserName: String?,
    @SerializedName("prefixedExtUid")
    var prefixedExtUid: String,
    @SerializedName("email")
    var email: String?,
    @SerializedName("mobile")
    var mobile: String?,
    //error
    @SerializedName("errorSection")
    var errorSection: String?,
    @SerializedName("errorCode")
    var errorCode: Int?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("detail")
    var detail: String?,
)
