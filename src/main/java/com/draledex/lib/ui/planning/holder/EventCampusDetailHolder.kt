package com.draledex.lib.ui.planning.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a campus event's detail lists (attached files, participants): a picture, a name, and
 * the item it shows.
 */
abstract class EventCampusDetailHolder(val layout: View, val mContext: Context) : RecyclerView.ViewHolder(layout) {

    abstract var mImageField: ImageView
    abstract var mTvUsername: TextView

    abstract fun bindView(obj: Any)
}
