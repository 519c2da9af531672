/*
 * Request body pairing an edited Template with its templateId.
 */
package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

data class EditTemplateBody(@SerializedName("entry") var entry : Template, @SerializedName("templateId") var templateId : Int)
