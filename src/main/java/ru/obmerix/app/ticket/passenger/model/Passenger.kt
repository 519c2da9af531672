/*
 * Gson model linking a personalInfo Template to a subMenuId.
 */
package ru.obmerix.app.ticket.passenger.model

import com.google.gson.annotations.SerializedName

data class Passenger(
    @SerializedName("subMenuId") val subMenuId: Int,
    @SerializedName("personalInfo") val personalInfo: Template
)
