/*
 * Models a user's rating: time spent, difficulty and satisfaction levels, and a comment. It moves
 * between Android components as a Parcelable. The two levels are written as enum ordinals. On
 * reading, getModuleRateTypeFromInt converts them back and throws on any value outside 0 to 4.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.entities

import android.os.Parcel
import android.os.Parcelable

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.Companion.getModuleRateTypeFromInt
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType

/**
 *
 * Models a rate entity
 */
open class UserRatingModule(
    override var mHoursSpent: Int,
    override var mMinutesSpent: Int,
    override var mDifficultyLevel: ModuleRateLevelType,
    override var mSatisfactionLevel: ModuleRateLevelType,
    override var mComment: String = ""
) : Parcelable, RatingModule {

    /**
     * Field order matches writeToParcel. The comment read is forced non-null, so a missing string
     * throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        getModuleRateTypeFromInt(parcel.readInt()),
        getModuleRateTypeFromInt(parcel.readInt()),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mHoursSpent)
        parcel.writeInt(mMinutesSpent)
        // The ordinal round-trips through getModuleRateTypeFromInt only while the enum order
        // matches that mapping. For example, MRT_SATISFIED is written as 3 and read back as
        // MRT_SATISFIED.
        parcel.writeInt(mDifficultyLevel.ordinal)
        parcel.writeInt(mSatisfactionLevel.ordinal)
        parcel.writeString(mComment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserRatingModule> {
        override fun createFromParcel(parcel: Parcel): UserRatingModule {
            return UserRatingModule(parcel)
        }

        override fun newArray(size: Int): Array<UserRatingModule?> {
            return arrayOfNulls(size)
        }
    }
}
