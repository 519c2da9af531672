/*
 * One entry of the template list: an id, a default flag, name parts, and a document type and
 * number. Each field stays null when its JSON key is missing.
 */
package ru.obmerix.app.auth.model

import com.google.gson.annotations.SerializedName

data class ListPDTTemplate(
    @SerializedName("templateId")
    var templateId: Int?,
    @SerializedName("defaultFlag")
    var defaultFlag: Boolean?,
    @SerializedName("firstName")
    var firstName: String?,
    @SerializedName("middleName")
    var middleName: String?,
    @SerializedName("surname")
    var surname: String?,
    @SerializedName("docType")
    var docType: String?,
    @SerializedName("docNumber")
    var docNumber: String?
)
