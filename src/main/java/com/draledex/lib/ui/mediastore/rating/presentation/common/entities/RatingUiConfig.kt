/*
 * Holds rating-screen UI options and passes them across Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import android.os.Parcel
import android.os.Parcelable

class RatingUiConfig constructor(
    val satisfactionIconsPackIndex: Int = 0,
    val difficultyIconsPackIndex: Int = 0,
    val coloredBackground: Boolean = false,
    val animateLastPage: Boolean = false,
    val useSliderDuration: Boolean = true,
    val maxHoursDurationInHour: Int = 20
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them: two ints, three flag bytes, then an
     * int. Any nonzero byte becomes true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(satisfactionIconsPackIndex)
        parcel.writeInt(difficultyIconsPackIndex)
        // Booleans are stored as bytes, 1 for true and 0 for false.
        parcel.writeByte(if (coloredBackground) 1 else 0)
        parcel.writeByte(if (animateLastPage) 1 else 0)
        parcel.writeByte(if (useSliderDuration) 1 else 0)
        parcel.writeInt(maxHoursDurationInHour)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RatingUiConfig> {
        override fun createFromParcel(parcel: Parcel): RatingUiConfig {
            return RatingUiConfig(parcel)
        }

        override fun newArray(size: Int): Array<RatingUiConfig?> {
            return arrayOfNulls(size)
        }
    }
}
