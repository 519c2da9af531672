package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

/**
 * Wraps one Template under the key entry; entry may be null.
 */
data class PersonalDataTemplateBody(@SerializedName("entry") var entry : Template?)
