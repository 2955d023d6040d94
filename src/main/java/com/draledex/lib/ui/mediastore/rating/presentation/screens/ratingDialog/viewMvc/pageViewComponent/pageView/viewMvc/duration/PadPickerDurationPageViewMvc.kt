/*
 * Shows a duration page built on a TimeDurationPicker set to hours and minutes, and reports edits
 * to DurationPageEvents listeners as an hour value plus a minutes-in-hour value. Durations cross
 * this class in minutes, but the picker holds milliseconds. setDuration multiplies by 60000, and
 * getDuration converts back through TimeDurationUtil. The picker listeners are built once in init,
 * attached in registerToObservables and removed in unregisterFromObservables. A silent setDuration
 * also re-attaches the duration listener after its write. Pad callbacks track whether a field is
 * selected and show snackbars for clicks with no field selected and for out-of-range values.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.draledex.components.timedurationpicker.TimeDurationPicker
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.module_features_base.utils.TimeDurationUtil
import com.draledex.module_presentation_base.extensions.SnackbarHelper
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class PadPickerDurationPageViewMvc constructor(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val mTimeDurationUtil: TimeDurationUtil,
    private val mMaxHoursDuration: Int
) : BaseObservableViewMvc<DurationPageEvents>(), DurationPageViewMvc {

        companion object {
            /**
             * Minutes-to-milliseconds factor, 60 s times 1000 ms; for example, 90 minutes become
             * 5,400,000 ms.
             */
            private const val TO_MILLI_SECONDS = 60 * 1000L
            /**
             * The minutes field tops out at 59, so a full hour has to be entered as an hour.
             */
            private const val MAX_MINUTES = 59
        }


    private val mTitleTextView: TextView
    private val mDurationPicker: TimeDurationPicker

    private var mDurationChangedListener: TimeDurationPicker.OnDurationChangedListener? = null
    private var mPadChangedListener: TimeDurationPicker.OnPadChangedListener? = null
    /**
     * Set only by the pad enable and disable callbacks and read by onPadClicked. It starts false,
     * so a click before any enable callback shows the no-field warning.
     */
    private var mPadEnabled = false

    init {
        rootView = inflater.inflate(R.layout.rating_duration_pageview, container, false)
        mTitleTextView = findViewById(R.id.rating_duration_title_textview)
        mDurationPicker = findViewById(R.id.rating_duration_timePicker)

        mTitleTextView.text = getString(R.string.page_rating_duration_title)
        mTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_duration_title_text_size)
        )

        // hours and minutes
        mDurationPicker.setTimeUnits(1)
        // The hour limit comes from the constructor, while minutes use the fixed 59 cap.
        mDurationPicker.setMaxHours(mMaxHoursDuration)
        mDurationPicker.setMaxMinutes(MAX_MINUTES)

        // Splits the picker's millisecond duration with TimeDurationUtil and hands the same hour
        // and minute pair to every registered listener.
        mDurationChangedListener = TimeDurationPicker.OnDurationChangedListener { _, duration ->
            for (listener in listeners) {
                listener.onDurationValueChanged(
                    mTimeDurationUtil.hoursOf(duration),
                    mTimeDurationUtil.minutesInHourOf(duration)
                )
            }
        }

        mPadChangedListener = object : TimeDurationPicker.OnPadChangedListener {
            override fun onPadDisabled() {
                mPadEnabled = false
            }

            override fun onPadEnabled() {
                mPadEnabled = true
            }

            override fun onPadClicked() {
                // A click while a field is selected is left to the picker; only a click with no
                // field selected is reported.
                if (mPadEnabled) return
                SnackbarHelper.showSnackbar(
                    rootView, getString(R.string.page_rating_duration_message_error_no_field_selected),
                    0
                )
            }

            override fun onInvalidValue(
                unitType: Int, maxValueAllowed: Int
            ) {

                // A unitType of 0 picks the hour label, and any other value picks the minutes
                // label.
                val timeFieldType =
                    if (unitType == 0) R.string.page_rating_duration_invalid_value_unit_hour
                    else R.string.page_rating_duration_invalid_value_unit_minutes
                val fieldType = getString(timeFieldType)
                val maxAllowedValue = maxValueAllowed.toString()
                // The message is built as base text, then " : ", then the maximum, then the unit
                // label with no space before the label.
                val errorMessage =
                    getString(R.string.page_rating_duration_message_error_invalid_value) + " : " + maxAllowedValue + fieldType

                SnackbarHelper.showSnackbar(
                    rootView,
                    errorMessage,
                    0
                )
            }
        }
    }

    /**
     * With notify, the write goes through the attached duration listener; without it, the listener
     * is detached for the write.
     */
    override fun setDuration(duration: Int, notify: Boolean) {
        if (notify) updateDuration(duration) else updateDurationSilently(duration)
    }

    /**
     * @return the duration in min
     */
    override fun getDuration(): Int {
        // The picker stores milliseconds, so the value is converted back to minutes to match the
        // unit setDuration accepts.
        return mTimeDurationUtil.minutesOf(mDurationPicker.duration)
    }

    private fun updateDuration(duration: Int) {
        // Minutes become milliseconds here; for example, 75 becomes 4,500,000.
        mDurationPicker.duration = duration * TO_MILLI_SECONDS
    }

    private fun updateDurationSilently(duration: Int) {
        // Detaching before the write and re-attaching after it keeps this change from reaching
        // listeners; reversing the order would notify them.
        mDurationPicker.setOnDurationChangeListener(null)
        updateDuration(duration)
        mDurationPicker.setOnDurationChangeListener(mDurationChangedListener)
    }

    override fun registerToObservables() {
        super.registerToObservables()

        // Listeners are attached only here, after the base class has registered.
        mDurationPicker.setOnDurationChangeListener(mDurationChangedListener)
        mDurationPicker.setOnPadChangeListener(mPadChangedListener)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        // Clearing both picker listeners stops duration and pad events after unregistration.
        mDurationPicker.setOnDurationChangeListener(null)
        mDurationPicker.setOnPadChangeListener(null)
    }
}
