/*
 * Holds one node of a ticket-choice menu, filled from JSON by Gson, where nested choices sit in
 * items and form a tree. The class can be sent through an Android Parcel. writeToParcel writes the
 * fields in a fixed order, and Creator reads them back in exactly that order. Any field added,
 * removed or moved in one of them must be changed the same way in the other, or every later value
 * is read from the wrong position.
 */
package ru.obmerix.app.ticket.choose.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parameter order here is also the positional order Creator passes values in. selectedIndex
 * defaults to -1 and freeSeats defaults to 0.
 */
data class TicketMenu(
    override var selectedIndex: Int = -1,
    @SerializedName("routeId") var routeId: Int?,
    @SerializedName("menuId") var menuId: Int?,
    var title: String?,
    var label: String?,
    var description: String?,
    @SerializedName("iconType") var iconType: String?,
    @SerializedName("addInfType") var addInfType: String?,
    override var items: ArrayList<TicketMenu>?,
    @SerializedName("minTickets") var minTickets: Int?,
    @SerializedName("maxTickets") var maxTickets: Int?,
    @SerializedName("infantCount") var infantCount: Int?,
    @SerializedName("minPresaleDays") var minPresaleDays: Int?,
    @SerializedName("maxPresaleDays") var maxPresaleDays: Int?,
    @SerializedName("seatsInTicket") var seatsInTicket: Int?,
    var price: Int?,
    @SerializedName(
        "seatClassId"
    ) var seatClassId: String?,
    @SerializedName("seatClassName") var seatClassName: String?,
    var depart: String?,
    var arrive: String?,
    @SerializedName("seatFlag") var seatFlag: Boolean?,
    @SerializedName("passengerType") var passengerType: PassengerType?,

    var freeSeats: Int? = 0,

    override var nestedType: String?

) : BaseTicketMenu, NestedItem,
    Parcelable {

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * Each nullable Int is preceded by a presence flag. For example, routeId = 5 writes 1 then 5,
     * while null writes only 0. Strings need no flag because writeString stores null itself.
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        writeInt(selectedIndex)
        if (routeId == null) writeInt(0) else {
            writeInt(1)
            writeInt(routeId!!)
        }
        if (menuId == null) writeInt(0) else {
            writeInt(1)
            writeInt(menuId!!)
        }
        writeString(title)
        writeString(label)
        writeString(description)
        writeString(iconType)
        writeString(addInfType)
        // Writes the flag, then the child count, then each child in full and in place by
        // recursion. Two children therefore write 1, 2, child one's fields, then child two's
        // fields.
        if (items == null) writeInt(0) else {
            writeInt(1)
            writeInt(items!!.size)
            items!!.forEach { it.writeToParcel(dest, flags) }
        }
        if (minTickets == null) writeInt(0) else {
            writeInt(1)
            writeInt(minTickets!!)
        }
        if (maxTickets == null) writeInt(0) else {
            writeInt(1)
            writeInt(maxTickets!!)
        }
        if (infantCount == null) writeInt(0) else {
            writeInt(1)
            writeInt(infantCount!!)
        }
        if (minPresaleDays == null) writeInt(0) else {
            writeInt(1)
            writeInt(minPresaleDays!!)
        }
        if (maxPresaleDays == null) writeInt(0) else {
            writeInt(1)
            writeInt(maxPresaleDays!!)
        }
        if (seatsInTicket == null) writeInt(0) else {
            writeInt(1)
            writeInt(seatsInTicket!!)
        }
        if (price == null) writeInt(0) else {
            writeInt(1)
            writeInt(price!!)
        }
        writeString(seatClassId)
        writeString(seatClassName)
        writeString(depart)
        writeString(arrive)

        // A Boolean takes two ints: the presence flag, then 1 for true or 0 for false.
        if (seatFlag == null) writeInt(0) else {
            writeInt(1)
            writeInt(if (seatFlag!!) 1 else 0)
        }
        // The enum is stored by its constant name. The reader rebuilds it with valueOf, which
        // throws if the name has no matching constant.
        if (passengerType == null) writeInt(0) else {
            writeInt(1)
            writeString(passengerType!!.name)
        }
        if (freeSeats == null) writeInt(0) else {
            writeInt(1)
            writeInt(freeSeats!!)
        }
        // nestedType is written last, so it must stay the last value read.
        writeString(nestedType)
    }

    /**
     * Every argument reads from the parcel and moves its position forward. This works only because
     * Kotlin evaluates arguments left to right, matching the write order. Child items are read
     * through CREATOR recursively.
     */
    class Creator : Parcelable.Creator<TicketMenu> {
        override fun createFromParcel(source: Parcel): TicketMenu =
            TicketMenu(
                source.readInt(),
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt().let { if (it == 0) null else ArrayList<TicketMenu>().apply { repeat(source.readInt()) { add(CREATOR.createFromParcel(source))} } },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt().let { if (it == 0) null else source.readInt() != 0 },
                source.readInt().let { if (it == 0) null else PassengerType.valueOf(source.readString()!!) },
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readString()
            )

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<TicketMenu?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TicketMenu> = Creator()
    }
}
