package ru.obmerix.app.history.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import ru.obmerix.app.ticket.choose.model.NestedItem
import ru.obmerix.app.ticket.choose.model.SectionItem

/**
 * Section item representing an order.
 */
@RealmClass
open class OrderHistorySection(
    @SerializedName("orderId")
    @PrimaryKey var orderId: Int? = 0,
    @SerializedName("date")
    var date: String? = "",
    @SerializedName("tripDate")
    var tripDate: String? = "",
    @SerializedName("cost")
    var cost: Int? = 0,
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("menuId")
    var menuId: Int? = 0,
    @SerializedName("templateName")
    var templateName: String? = "",
    @SerializedName("departId")
    var departId: Int? = 0,
    @SerializedName("arriveId")
    var arriveId: Int? = 0,
    @SerializedName("depart")
    var depart: String? = "",
    @SerializedName("arrive")
    var arrive: String? = "",
    @SerializedName("tariffName")
    var tariffName: String? = "",
    @SerializedName("ticketCount")
    var ticketCount: Int? = 0,
    @SerializedName("departTime")
    var departTime: String? = "",
    @SerializedName("arriveTime")
    var arriveTime: String? = "",
    override var sectionType: String? = ORDER_HISTORY_SECTION_TYPE,
    override var open: Boolean = false,
    override var nestedType: String? = ORDER_HISTORY_NESTED_TYPE,
    var tripDateLong: Long? = 0

) : RealmModel,
    SectionItem, NestedItem
