package com.draledex.lib.ui.mediastore.detail.holder

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Theme
import com.studilib.R

/** Holds the active views of a Theme holder
 */
internal class ThemeHolder(mView: View, internal val mContext: Context) : RecyclerView.ViewHolder(mView) {
    private val mTvThemeTitle = itemView.findViewById<TextView>(R.id.tv_theme_title)
    private val mTbTodo = itemView.findViewById<ToggleButton>(R.id.tb_todo)
    private val mTbDoing = itemView.findViewById<ToggleButton>(R.id.tb_doing)
    private val mTbDone = itemView.findViewById<ToggleButton>(R.id.tb_done)

    init {
        // Marked activated, unlike ClosedThemeHolder, which sets these to false.
        mTbTodo.isActivated = true
        mTbDoing.isActivated = true
        mTbDone.isActivated = true
    }

    /** Bind data and interactive behaviour with the current view
     * @param theme - data to bind
     */
    fun bindView(theme: Theme) {
        mTvThemeTitle.text = theme.mTitle
        initToogleProgressButton(theme)
    }

    //_ __________________________________________________________ INTERACTIVE BEHAVIOUR ___________________________________________________________
    /** Make SWITCH_THEME_PROGRESS toggle buttons to activable
     * @param theme - The Theme's data that we are using to represent the progression of the current theme
     */
    private fun initToogleProgressButton(theme: Theme) {

        // The ids are captured by the click listeners and sent as a JSON array with each progress
        // change.
        val resourceIds = arrayListOf<Int>()
        for (resource in theme.mRessourcesList) {
            resourceIds.add(resource.mId.toInt())
        }

        val gson = Gson()
        // Listeners are replaced on every bind, so a recycled holder acts on the theme it
        // currently shows.
        mTbTodo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isChecked = mTbTodo.isChecked

                // Checking one toggle unchecks the other two, keeping at most one checked. It also
                // stores the progress level 0 for this toggle.
                if (isChecked) {
                    mTbDoing.isChecked = !isChecked
                    mTbDone.isChecked = !isChecked

                    ObservableTask(mContext, 14, gson.toJson(resourceIds), "")
                    theme.updateProgressAndResourceProgress(mContext, 0)
                } else {
                    // To Prevent unwanted behaviour, we need to disable the MODIFY_THEME button from ON to OFF
                    mTbTodo.isChecked = false
                }
            }
        })

        mTbDoing.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isChecked = mTbDoing.isChecked

                if (isChecked) {
                    mTbTodo.isChecked = !isChecked
                    mTbDone.isChecked = !isChecked

                    ObservableTask(mContext, 15, gson.toJson(resourceIds), "")
                    theme.updateProgressAndResourceProgress(mContext, 1)
                } else {
                    // To Prevent unwanted behaviour, we need to disable the MODIFY_THEME button from ON to OFF
                    mTbDoing.isChecked = false
                }
            }
        })

        mTbDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isChecked = mTbDone.isChecked

                if (isChecked) {
                    mTbDoing.isChecked = !isChecked
                    mTbTodo.isChecked = !isChecked

                    ObservableTask(mContext, 16, gson.toJson(resourceIds), "")
                    theme.updateProgressAndResourceProgress(mContext, 2)
                } else {
                    // To Prevent unwanted behaviour, we need to disable the MODIFY_THEME button from ON to OFF
                    mTbDone.isChecked = false
                }
            }
        })

        // A checked toggle is disabled so it cannot be clicked off. The only way out is checking
        // another toggle.
        mTbTodo.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                mTbTodo.isEnabled = !isChecked
            }
        })
        mTbDoing.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                mTbDoing.isEnabled = !isChecked
            }
        })
        mTbDone.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                mTbDone.isEnabled = !isChecked
            }
        })

        // SET DEFAULT VALUES OF THE TOOGLE BUTTON
        if (theme.mProgress == 0) {  // TODO
            mTbTodo.isChecked = true
            mTbDoing.isChecked = false
            mTbDone.isChecked = false
        } else {
            if (theme.mProgress < 100) {
                mTbTodo.isChecked = false
                mTbDoing.isChecked = true
                mTbDone.isChecked = false
            } else {
                mTbTodo.isChecked = false
                mTbDoing.isChecked = false
                mTbDone.isChecked = true
            }
        }
    }
}
