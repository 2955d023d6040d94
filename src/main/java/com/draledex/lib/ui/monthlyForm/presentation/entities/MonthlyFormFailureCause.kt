/*
 * Lists the failure reasons and makes them Parcelable by writing only the constant's name.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcel
import android.os.Parcelable

enum class MonthlyFormFailureCause : Parcelable {
  UNKNOWN, SERVER, CONNECTIVITY;

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(name) // write name of enum
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MonthlyFormFailureCause> = object : Parcelable.Creator<MonthlyFormFailureCause> {
      // valueOf maps the name back to its constant; a name that matches no constant throws
      // IllegalArgumentException.
      override fun createFromParcel(source: Parcel): MonthlyFormFailureCause = MonthlyFormFailureCause.valueOf(source.readString()!!)
      override fun newArray(size: Int): Array<MonthlyFormFailureCause?> = arrayOfNulls(size)
    }
  }
}
