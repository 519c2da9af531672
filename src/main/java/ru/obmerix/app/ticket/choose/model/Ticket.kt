/*
 * Parcelable pair of a TicketMenu and a count. The menu is written first and the count after it,
 * and createFromParcel reads them in that same order, which MyOrder depends on when it nests a
 * Ticket inline.
 */
package ru.obmerix.app.ticket.choose.model

import android.os.Parcel
import android.os.Parcelable

data class Ticket(val ticketMenu: TicketMenu, val count: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ticketMenu.writeToParcel(dest, flags)
        dest.writeInt(count)
    }

    companion object CREATOR : Parcelable.Creator<Ticket> {
        override fun createFromParcel(parcel: Parcel): Ticket {
            return Ticket(TicketMenu.CREATOR.createFromParcel(parcel), parcel.readInt())
        }

        override fun newArray(size: Int): Array<Ticket?> {
            return arrayOfNulls(size)
        }
    }
}
