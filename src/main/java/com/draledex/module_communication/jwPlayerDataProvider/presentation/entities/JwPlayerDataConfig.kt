/*
 * Carries the resource, poster and thumbnails URLs plus a media type between Android components as
 * a Parcelable. The private constructor must read the three strings and the type's ordinal in
 * exactly the order writeToParcel writes them.
 */
package com.draledex.module_communication.jwPlayerDataProvider.presentation.entities

import android.os.Parcel
import android.os.Parcelable

import com.draledex.module_communication.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType

class JwPlayerDataConfig(
    val resourceUrl: String,
    val posterUrl: String,
    val thumbnailsUrl: String = "",
    val mediaType: JwPlayerMediaType
): Parcelable {
    /**
     * Each string is forced non-null with !!, so a parcel holding a null in any of the three slots
     * throws here.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        JwPlayerMediaType.values()[parcel.readInt()]
    )

    companion object CREATOR : Parcelable.Creator<JwPlayerDataConfig> {
        override fun createFromParcel(parcel: Parcel): JwPlayerDataConfig {
            return JwPlayerDataConfig(parcel)
        }

        override fun newArray(size: Int): Array<JwPlayerDataConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(resourceUrl)
            writeString(posterUrl)
            writeString(thumbnailsUrl)
            // The type is stored as its ordinal and read back through values(), so reordering the
            // enum entries changes which type an existing parcel decodes to.
            writeInt(mediaType.ordinal)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

}
