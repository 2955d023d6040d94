/*
 * Parcelable form holding one rating per section; the Parcel constructor and writeToParcel use
 * matching helpers, each storing an id and a level.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcel
import android.os.Parcelable

class UserMonthlyFormImpl(
    override val accueilRating: AccueilRating,
    override val contenuRating: ContenuRating,
    override val formateurRating: FormateurRating,
    override val toolsRating: ToolsRating,
    override val accompagnementRating: AccompagnementRating) : UserMonthlyForm {

    /**
     * Reads sections in the same order writeToParcel writes them; swapping either order would mix
     * up sections or fail on an unknown level.
     */
    constructor(parcel: Parcel) : this(
        parcel.readAccueilRating(),
        parcel.readContenuRating(),
        parcel.readFormateurRating(),
        parcel.readToolsRating(),
        parcel.readAccompagnementRating()
    )
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeAccueilRating(accueilRating)
        parcel.writeContenuRating(contenuRating)
        parcel.writeFormateurRating(formateurRating)
        parcel.writeToolsRating(toolsRating)
        parcel.writeAccompagnementRating(accompagnementRating)
    }
    /**
     * No file descriptors are written, so there are no content flags.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Android finds this companion through its CREATOR name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<UserMonthlyFormImpl> {
        override fun createFromParcel(parcel: Parcel): UserMonthlyFormImpl {
            return UserMonthlyFormImpl(parcel)
        }
        override fun newArray(size: Int): Array<UserMonthlyFormImpl?> {
            return arrayOfNulls(size)
        }
    }
}
