/*
 * Models an application setting record whose fields are mapped to JSON keys by Gson annotations.
 * It is Parcelable, so it can be passed between Android components. The parcel constructor and
 * writeToParcel must keep the same order: five strings, then the untyped value, then id. export
 * joins all fields into a newline-separated text block.
 */
package com.talnerix.apps.erplyposwrappers.model.remot

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponsesCreateApplication(
    @Expose
    @SerializedName("application")
    val application: String,
    @Expose
    @SerializedName("level")
    val level: String,
    @Expose
    @SerializedName("level_id")
    val level_id: String,
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("value")
    var value: Any

) : Parcelable {
    /**
     * id is outside the primary constructor, so equals, hashCode and copy ignore it.
     */
    var id = ""

    /**
     * Each !! throws if the parcel holds null at that position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(
            null
        )!!
    ) {
        // id is read last because writeToParcel writes it after value.
        id = parcel.readString()!!
    }

    fun export(): String {
        return "\nID : $id" +
                "\nApplication : $application" +
                "\nLevel : $level" +
                "\nLevel ID : $level_id" +
                "\nType : $type" +
                "\nName : $name" +
                "\nValue : $value\n"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(application)
        parcel.writeString(level)
        parcel.writeString(level_id)
        parcel.writeString(type)
        parcel.writeString(name)
        // writeValue tags value with its runtime type so readValue can restore it. It throws for
        // types Parcel cannot write.
        parcel.writeValue(value)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that Parcelable unmarshalling looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<ResponsesCreateApplication> {
        override fun createFromParcel(parcel: Parcel): ResponsesCreateApplication {
            return ResponsesCreateApplication(parcel)
        }

        override fun newArray(size: Int): Array<ResponsesCreateApplication?> {
            return arrayOfNulls(size)
        }
    }
}
