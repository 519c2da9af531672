/*
 * Passenger personal data held in a Gson-mapped data class that Android can pass in a Parcel.
 * writeToParcel and Creator.createFromParcel must handle the same fields in the same order. Each
 * of the two nullable numbers is preceded by a 0/1 presence flag.
 */
package ru.obmerix.app.ticket.passenger.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Passenger personal data, sent as a template entry and as an order's personalInfo.
 */
data class Template(
    @SerializedName("firstName") var firstName: String? = null,
    @SerializedName("middleName") var middleName: String? = null,
    @SerializedName("surname") var surname: String? = null,
    @SerializedName("docType") var docType: String? = null,
    @SerializedName("docNumber") var docNumber: String? = null,
    @SerializedName("docTypeName") var docTypeName: String? = null,
    @SerializedName("templateId") var templateId: Int? = null,
    @SerializedName("defaultFlag") var defaultFlag: Boolean? = null
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(firstName)
        writeString(middleName)
        writeString(surname)
        writeString(docType)
        writeString(docNumber)
        writeString(docTypeName)
        // Flag 0 means null; otherwise flag 1 is followed by the value, so null and 0 stay
        // distinct.
        if (templateId == null) writeInt(0) else {
            writeInt(1)
            writeInt(templateId!!)
        }
        if (defaultFlag == null) writeInt(0) else {
            writeInt(1)
            // The Boolean is written as an int after flag 1, with 1 for true and 0 for false; for
            // example, false writes 1 then 0.
            writeInt(if (defaultFlag!!) 1 else 0)
        }
    }

    /**
     * Reads in writeToParcel's order; if either side changes without the other, every later field
     * shifts.
     */
    class Creator : Parcelable.Creator<Template> {
        override fun createFromParcel(source: Parcel): Template =
            Template(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt().let { if (it == 0) null else source.readInt() },
                source.readInt().let { if (it == 0) null else source.readInt() != 0 }
            )

        override fun newArray(size: Int): Array<Template?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Template> = Creator()
    }
}
