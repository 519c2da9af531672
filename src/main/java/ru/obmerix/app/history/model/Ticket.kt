package ru.obmerix.app.history.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * One ticket inside an Order.
 *
 * Its id in DB is [printedId].
 */
@RealmClass
open class Ticket(
    @SerializedName("printedId")
    @PrimaryKey var printedId: String? = "",
    @SerializedName("depart")
    var depart: String? = "",
    @SerializedName("arrive")
    var arrive: String? = "",
    @SerializedName("tariff")
    var tariff: String? = "",
    @SerializedName("tripDate")
    var tripDate: String? = "",
    @SerializedName("validUntil")
    var validUntil: String? = "",
    @SerializedName("ticketCode")
    var ticketCode: String? = "",
    @SerializedName("cost")
    var cost: Int? = 0,
    @SerializedName("ticketGuid")
    var ticketGuid: String? = "",
    @SerializedName("token")
    var token: String? = "",
    @SerializedName("url")
    var url: String? = "",
    @SerializedName("seatCount")
    var seatCount: Int? = 0,
    var orderId: Int? = 0,
    var htmlUrl: String? = "",
    var qrUrl: String? = ""

): RealmModel
