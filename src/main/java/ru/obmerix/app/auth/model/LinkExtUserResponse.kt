package ru.obmerix.app.auth.model

import android.os.Parcel
import android.os.Parcelable
import c4.c_2

data class LinkExtUserResponse(
    @c_2("status")
    var status: Int?,
    @c_2("errorSection")
    var errorSection: String?,
    @c_2("errorCode")
    var errorCode: Int?,
    @c_2("message")
    var message: String?,
    @c_2("detail")
    var detail: String?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue instead of writeInt lets a null status or errorCode come back as null rather
        // than failing.
        parcel.writeValue(status)
        parcel.writeString(errorSection)
        parcel.writeValue(errorCode)
        parcel.writeString(message)
        parcel.writeString(detail)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LinkExtUserResponse> {
        override fun createFromParcel(parcel: Parcel): LinkExtUserResponse = LinkExtUserResponse(parcel)

        override fun newArray(size: Int): Array<LinkExtUserResponse?> = arrayOfNulls(size)
    }
}
