/*
 * Parcelable order that holds a nullable x, a nullable date y and a nullable ticket. writeToParcel
 * and CREATOR.createFromParcel must stay in the same field order: a flag and value for x, then the
 * date, then a flag followed by the ticket's own parcel data.
 */
package ru.obmerix.app.ticket.choose.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class MyOrder(
    var x: Int?,
    var y: Date?,
    var menu: Ticket?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0 or 1 flag is written before x so that a null can be told apart from any Int value.
        if (x == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(x!!)
        }
        // The date needs no flag, because the serializable form already records null.
        dest.writeSerializable(y)
        if (menu == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The ticket's data is written inline with no length prefix, so it must be read back
            // with Ticket.createFromParcel at exactly this point.
            menu?.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<MyOrder> {
        override fun createFromParcel(source: Parcel): MyOrder {
            return MyOrder(
                if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt()
                },
                source.readSerializable() as Date?,
                if (source.readInt() == 0) {
                    null
                } else {
                    Ticket.createFromParcel(source)
                },
            )
        }

        override fun newArray(size: Int): Array<MyOrder?> {
            return arrayOfNulls(size)
        }
    }
}
