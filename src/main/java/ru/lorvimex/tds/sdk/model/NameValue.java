/*
 * Holds one name/value string pair. Jackson reads it through NameValueDeserializer, and Android
 * can pass it between components as a Parcelable.
 */
package ru.lorvimex.tds.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import ru.lorvimex.tds.sdk.deserializer.NameValueDeserializer;

/**
 * Name value pair
 */

@JsonDeserialize(using = NameValueDeserializer.class)
public class NameValue implements Parcelable {
    public NameValue(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;

    //region Parcelable

    public NameValue(Parcel in) {
        // Reads in the same order that writeToParcel writes, name first and then value. Changing
        // only one of the two orders would swap the fields.
        this.name = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 tells Android the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    /**
     * Android looks up this static CREATOR field to rebuild single NameValue objects and arrays
     * from a Parcel.
     */
    public static final Creator<NameValue> CREATOR = new Creator<NameValue>() {
        @Override
        public NameValue createFromParcel(Parcel in) {
            return new NameValue(in);
        }

        @Override
        public NameValue[] newArray(int size) {
            return new NameValue[size];
        }
    };

    //endregion
}
