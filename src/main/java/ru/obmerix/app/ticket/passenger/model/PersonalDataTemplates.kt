/*
 * Gson wrapper for the template list under "template".
 */
package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

data class PersonalDataTemplates(@SerializedName("template") var templates : List<Template>)
