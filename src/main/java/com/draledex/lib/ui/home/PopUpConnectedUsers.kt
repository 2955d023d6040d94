/*
 * A focusable popup listing the pseudos of the given users in sorted order, with their count,
 * inside the given layout. The constructor fills it and shows it as a dropdown under the anchor.
 * After that, updateConnectedUsers replaces the whole list and the count each time it is called.
 */
package com.draledex.lib.ui.home

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.provider.User
import com.studilib.R

/**
 * The users connected now, shown under the toolbar; the screen refreshes it while it shows.
 */
class PopUpConnectedUsers(
    activity: MyAbstractActivity,
    layout: View,
    width: Int,
    height: Int,
    users: ArrayList<User>,
    anchor: View
) : PopupWindow(layout, width, height, true) {

    /**
     * Both fields are initialised before the init block runs, because they are declared above it,
     * so updateConnectedUsers can use them from init.
     */
    private val mAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
    private val mCount: TextView = layout.findViewById(R.id.connected_users_count)

    init {
        layout.findViewById<ListView>(R.id.connected_users_list).adapter = mAdapter
        updateConnectedUsers(users)
        // Shown only after the first fill, so the dropdown opens with its rows and count already
        // set.
        showAsDropDown(anchor)
    }

    fun updateConnectedUsers(users: ArrayList<User>) {
        mAdapter.clear()
        // Plain String order is case-sensitive: for "bob", "Alice" and "Zoe" the rows read
        // "Alice", "Zoe", "bob".
        mAdapter.addAll(users.map { it.mPseudo }.sorted())
        // The count is the size of the list, so a duplicate pseudo is counted once for each entry.
        mCount.text = contentView.resources.getString(R.string.connected_users_count, users.size)
    }
}
