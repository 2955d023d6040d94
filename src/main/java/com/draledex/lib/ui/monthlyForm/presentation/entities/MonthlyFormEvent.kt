/*
 * Carries the form outcome, a state and an optional failure cause, through intents using
 * hand-written Parcelable code. Both enums travel by name. The cause is preceded by an int flag, 1
 * or 0, so that a null cause survives the round trip.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcel
import android.os.Parcelable

data class MonthlyFormEvent(val state: MonthlyFormState, val cause: MonthlyFormFailureCause?): Parcelable {
  /**
   * Reads in exactly the order writeToParcel writes: state name, flag, then the cause name only
   * when the flag is non-zero.
   */
  constructor(source: Parcel) : this(
    MonthlyFormState.valueOf(source.readString()!!),// read name of enum state
    if (source.readInt() != 0) MonthlyFormFailureCause.valueOf(source.readString()!!) else null   // nullable cause
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(state.name)
    if (cause != null) {
      dest.writeInt(1)
      dest.writeString(cause.name)
    } else {
      dest.writeInt(0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MonthlyFormEvent> = object : Parcelable.Creator<MonthlyFormEvent> {
      override fun createFromParcel(source: Parcel): MonthlyFormEvent = MonthlyFormEvent(source)
      override fun newArray(size: Int): Array<MonthlyFormEvent?> = arrayOfNulls(size)
    }
  }
}
