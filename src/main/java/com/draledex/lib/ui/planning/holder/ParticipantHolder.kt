/*
 * Binds one participant row of an event: the name, an official label or a list of course names,
 * the profile picture and an attendance badge. Tapping the badge opens a three-choice dialog. The
 * chosen value is written into the bound User, turned into a JSON payload and handed to a planning
 * task, and the badge is redrawn from the updated field. The context must be a
 * PlanningEventCampusDetailActivity, because the task's observer is cast from it.
 */
package com.draledex.lib.ui.planning.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.User
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity
import com.studilib.R

class ParticipantHolder (
    layout: View,
    context: Context,
    private val isUserEventOwner: Boolean,
    private val mEventId: Int,
    private val mIsEventPassed: Boolean
) : EventCampusDetailHolder(layout, context) {


    /**
     * Set in bindView; the click handlers read it, so they act on the user bound most recently.
     */
    private lateinit var mUser: User

    override var mImageField: ImageView = layout.findViewById(R.id.profile_picture)
    override var mTvUsername: TextView = layout.findViewById(R.id.user_name)
    private val mFormationText: TextView = layout.findViewById(R.id.user_formation)
    private val mTvAttendance: TextView = layout.findViewById(R.id.tv_attendance)


    override fun bindView(obj: Any) {

        mUser = obj as User

        mTvUsername.text = mUser.mPseudo

        // Internal users get the official label; others get each promotion's course name followed
        // by a space, so promotions "A" and "B" give "A B ".
        if (mUser.mIsInterne) {
            mFormationText.text = " {fa-star}  " + mContext.getString(R.string.offical)
            mFormationText.setTextColor(ContextCompat.getColor(mContext, R.color.officialColor));
        } else {

            val sb = StringBuilder()

            for (promotion in mUser.mPromotions) {

                sb.append("${promotion.mParcoursName} ")

            }

            mFormationText.text = sb.toString()
            mFormationText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }

        Glide.with(mContext)
            .load(mUser.mUrlProfileImg)
            .into(mImageField)

        // The badge is made visible only for past events, and then only if the current user owns
        // the event or the logged-in profile is internal; it is never hidden again here.
        if (mIsEventPassed) {

            if (isUserEventOwner) {

                mTvAttendance.visibility = View.VISIBLE

            } else { // We do not allow simple user to set user presence

                if (UserLMS.getInstance(mContext).mIsInterne) {
                    mTvAttendance.visibility = View.VISIBLE
                }
            }

        }

        setAttendanceForUser()

        mTvAttendance.setOnClickListener {

            setUserAttendance()
        }
    }

    private fun setAttendanceForUser() {

        // True shows present, false shows absent and null shows not specified, each with its own
        // colour.
        when (mUser.mEventCampusAttendance) {
            true -> {
                mTvAttendance.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                mTvAttendance.setText(R.string.attendance)
            }

            false -> {
                mTvAttendance.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
                mTvAttendance.setText(R.string.absence)
            }

            null -> {
                mTvAttendance.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey));
                mTvAttendance.setText(R.string.not_specified)
            }
        }
    }


    private fun setUserAttendance() {

        val builder = AlertDialog.Builder(mContext)

        val items: Array<CharSequence> = arrayOf(
            mContext.getString(R.string.absence),
            mContext.getString(R.string.attendance),
            mContext.getString(R.string.not_specified_full_text))

        // -1 leaves no choice preselected; the item order maps 0 to false, 1 to true and 2 to
        // null.
        builder.setSingleChoiceItems(items,  -1) { dialog, which ->

            dialog.dismiss();

            when (which) {
                0 ->  findUserAndSetAttendance(false)

                1 ->  findUserAndSetAttendance(true)

                2 ->  findUserAndSetAttendance()

            }
        }

        builder.show()
    }


    private fun findUserAndSetAttendance(attendance: Boolean? = null) {

        mUser.mEventCampusAttendance  =  attendance

        // The nullable value is printed directly, so event 5, user 9 and no choice give
        // "Presence": null in the JSON.
        val data = "{ \"EventId\": $mEventId, \"UserId\": ${mUser.mId}, \"Presence\": ${mUser.mEventCampusAttendance} }"

        // Tracking
        Send_Ga_Timing.sendEvent(mContext, mContext.getString(R.string.GA_CATEGORY_EVENT), mContext.getString(R.string.GA_SCREEN_EVENT_DETAIL), mContext.getString(R.string.GA_TIMING_POST_EVENT_ATTENDANCE))

        val task = ObservableTaskPlanningEvent(mContext,  316, mEventId, data)

        // Observer
        task.addObserver(mContext as PlanningEventCampusDetailActivity)

        // The badge is redrawn at once from the local value, without waiting for the task.
        setAttendanceForUser()
    }


}
