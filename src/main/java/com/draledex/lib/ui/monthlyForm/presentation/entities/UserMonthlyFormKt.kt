/*
 * Parcel helpers that store each rating as two ints, id then level ordinal, and read them back in
 * the same order.
 */
@file:JvmName("UserMonthlyFormKt")

package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcel

/**
 * Kotlin evaluates arguments left to right, so the id int is consumed before the level int.
 */
internal fun Parcel.readAccueilRating(): AccueilRating = AccueilRating(this.readInt(), this.readRateLevel())
internal fun Parcel.readContenuRating(): ContenuRating = ContenuRating(this.readInt(), this.readRateLevel())
internal fun Parcel.readFormateurRating(): FormateurRating = FormateurRating(this.readInt(), this.readRateLevel())
internal fun Parcel.readToolsRating(): ToolsRating = ToolsRating(this.readInt(), this.readRateLevel())
internal fun Parcel.readAccompagnementRating(): AccompagnementRating = AccompagnementRating(this.readInt(), this.readRateLevel())

/**
 * Relies on ordinals matching getRateTypeFromInt: MFL_SATISFIED writes 3 and reads back as
 * MFL_SATISFIED; reordering the enum breaks this, and values outside -1..5 throw.
 */
private fun Parcel.readRateLevel() = MonthlyFormRateLevel.getRateTypeFromInt(this.readInt())

internal fun Parcel.writeAccueilRating(rating: AccueilRating) {
    writeInt(rating.id)
    writeInt(rating.level.ordinal)
}
internal fun Parcel.writeContenuRating(rating: ContenuRating) {
    writeInt(rating.id)
    writeInt(rating.level.ordinal)
}
internal fun Parcel.writeFormateurRating(rating: FormateurRating) {
    writeInt(rating.id)
    writeInt(rating.level.ordinal)
}
internal fun Parcel.writeToolsRating(rating: ToolsRating) {
    writeInt(rating.id)
    writeInt(rating.level.ordinal)
}
internal fun Parcel.writeAccompagnementRating(rating: AccompagnementRating) {
    writeInt(rating.id)
    writeInt(rating.level.ordinal)
}
