/*
 * One scheduled trip whose JSON keys, given to Gson, match the property names; as a NestedItem it
 * can be placed in a TicketSection's items.
 */
package ru.obmerix.app.ticket.choose.model

import com.google.gson.annotations.SerializedName

data class TicketTrip(
    @SerializedName("schedId")
    var schedId: Int?,
    @SerializedName("departTime")
    var departTime: String?,
    @SerializedName("arriveTime")
    var arriveTime: String?,
    @SerializedName("seatCount")
    var seatCount: Int?,
    @SerializedName("date")
    var date: String?,
    override var nestedType: String?

) : NestedItem
