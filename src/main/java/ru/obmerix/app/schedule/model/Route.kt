/*
 * Holds a route mapped by Gson that also implements Parcelable, so it can be put in a Bundle or
 * Intent. writeToParcel writes the id and then the name, and the Parcel constructor reads them
 * back in that same order.
 */
package ru.obmerix.app.schedule.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Route(@SerializedName("id")
            var id: Int?,

            @SerializedName("name")
            var name: String?):Parcelable {

    /**
     * The value written by writeValue marks a null id, so readValue gives null back and the safe
     * cast keeps it.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString())


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Route> {
        override fun createFromParcel(parcel: Parcel): Route {
            return Route(parcel)
        }

        override fun newArray(size: Int): Array<Route?> {
            return arrayOfNulls(size)
        }
    }
}
