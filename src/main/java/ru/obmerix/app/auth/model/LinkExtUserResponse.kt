/*
 * Holds a status-and-error reply that Gson fills by the serialized names, and makes it Parcelable
 * so it can pass between Android components. The parcel constructor must read the fields in
 * exactly the order writeToParcel writes them.
 */
package ru.obmerix.app.auth.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LinkExtUserResponse(
    @SerializedName("status")
    var status: Int?,
    @SerializedName("errorSection")
    var errorSection: String?,
    @SerializedName("errorCode")
    var errorCode: Int?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("detail")
    var detail: String?
) : Parcelable {
    /**
     * The Int fields go through readValue, so a null written by writeValue comes back as null
     * rather than zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
