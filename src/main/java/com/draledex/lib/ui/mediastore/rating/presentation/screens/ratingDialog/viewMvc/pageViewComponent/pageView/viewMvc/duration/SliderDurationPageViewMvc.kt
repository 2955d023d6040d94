/*
 * Shows a duration page where two text views hold hours and minutes as two-digit strings and one
 * FluidSlider edits whichever field is selected. mIsHourEnabled decides which field the slider
 * drives and its range: 0 to mMaxHoursDuration for hours, 0 to 59 for minutes. The text views hold
 * the value. getDuration parses them into total minutes, and slider moves rewrite the selected
 * view, then notify DurationPageEvents listeners with the hour and minute split of that total.
 * Slider and click listeners are attached in registerToObservables and removed in
 * unregisterFromObservables. The position listener is also swapped out around programmatic
 * updates.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration

import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ramotion.fluidslider.FluidSlider
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.module_features_base.utils.TimeDurationUtil
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R
import kotlin.math.roundToInt

class SliderDurationPageViewMvc constructor(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val mTimeDurationUtil: TimeDurationUtil,
    private val mMaxHoursDuration: Int
) : BaseObservableViewMvc<DurationPageEvents>(), DurationPageViewMvc {

    companion object {
        private const val HOUR_IN_MINUTES = 60
        private const val MAX_MINUTES = HOUR_IN_MINUTES - 1
        private const val MIN_VALUE = 0
        /**
         * Minutes-to-milliseconds factor used before splitting totals with TimeDurationUtil.
         */
        private const val TO_MILLI_SECONDS = 60 * 1000L
    }

    /**
     * Gray marks the unselected field and primaryColor the selected one; the bar colors are
     * applied in initView.
     */
    private val COLOR_TEXT_VALUE_DISABLED = Color.GRAY
    private val COLOR_TEXT_VALUE_ENABLED = inflater.context.resources.getColor(R.color.primaryColor)
    private val COLOR_SLIDER_BACKGROUND = inflater.context.resources.getColor(R.color.primaryColor)
    private val COLOR_PROGRESS_BAR =
        inflater.context.resources.getColor(R.color.viewpager_color_comment_background_happy_face)
    private val COLOR_SLIDER_BAR_TEXT =
        inflater.context.resources.getColor(R.color.viewpager_color_comment_background_happy_face)

    private val mTitleTextView: TextView
    private val mMinutesTextView: TextView
    private val mHoursTextView: TextView
    private val mTimerHelpTextView: TextView
    private val mSliderHelpTextView: TextView
    private val mSlider: FluidSlider
    /**
     * True while the hours field drives the slider. It starts false and is set to true in portrait
     * by setPortraitView. getMaxValue, updateTextViews and updateDuration read it.
     */
    private var mIsHourEnabled = false

    /**
     * Built in init, but set on the text views only in registerToObservables.
     */
    private var mHoursTextViewChangedListener: View.OnClickListener? = null
    private var mMinutesTextViewChangedListener: View.OnClickListener? = null

    init {
        rootView = inflater.inflate(R.layout.rating_duration_with_slider_pageview, container, false)
        mTitleTextView = findViewById(R.id.rating_duration_title_textview)
        mMinutesTextView = findViewById(R.id.rating_duration_minutes_tv)
        mHoursTextView = findViewById(R.id.rating_duration_hours_tv)
        mTimerHelpTextView = findViewById(R.id.rating_duration_help_tv)
        mSliderHelpTextView = findViewById(R.id.rating_duration_slider_help_tv)
        mSlider = findViewById(R.id.rating_duration_slider)

        initView()

        val configuration =
            rootView.resources.configuration

        // In portrait, hours are preselected and the timer help is hidden. In other orientations,
        // mIsHourEnabled stays false until a field is clicked.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitView()
        }

        // Selecting a field points the slider at it, shows the slider help and hides the timer
        // help.
        mHoursTextViewChangedListener = View.OnClickListener {
            onHoursItemSelected()
            mSliderHelpTextView.visibility = View.VISIBLE
            mTimerHelpTextView.visibility = View.INVISIBLE
        }

        mMinutesTextViewChangedListener = View.OnClickListener {
            onMinutesItemSelected()
            mSliderHelpTextView.visibility = View.VISIBLE
            mTimerHelpTextView.visibility = View.INVISIBLE
        }

    }

    /**
     * The write is always silent, and notification is sent separately. Listeners therefore get one
     * callback built from the parsed text views, not from the slider position.
     */
    override fun setDuration(duration: Int, notify: Boolean) {
        updateDurationSilently(duration)
        if (notify) notifyListeners()
    }

    /**
     * @return the duration in min
     */
    override fun getDuration(): Int {
        // Both views must hold numeric text or parseInt throws NumberFormatException; for example,
        // "01" and "30" give 60 + 30 = 90.
        val hoursInMinutes = Integer.parseInt(mHoursTextView.text.toString()) * HOUR_IN_MINUTES
        val minutes = Integer.parseInt(mMinutesTextView.text.toString())
        return hoursInMinutes + minutes
    }

    private fun initView() {

        mSlider.also {
            it.colorBar = COLOR_SLIDER_BACKGROUND
            it.colorProgressBar = COLOR_PROGRESS_BAR
            it.colorBarText = COLOR_SLIDER_BAR_TEXT
        }

        mTitleTextView.text = getString(R.string.page_rating_duration_title)
        mTitleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.ic_rating_duration_title_text_size)
        )

        // The slider help stays hidden until a field is selected.
        mSliderHelpTextView.visibility = View.INVISIBLE

    }


    private fun setPortraitView() {
        mTimerHelpTextView.visibility = View.INVISIBLE
        onHoursItemSelected()
    }

    private fun updateDuration(duration: Int) {

        val durationInMs = duration * TO_MILLI_SECONDS
        val dHours = mTimeDurationUtil.hoursOf(durationInMs)
        val dMinutes = mTimeDurationUtil.minutesInHourOf(durationInMs)

        // formatValue pads single digits, so 5 is shown as "05".
        mHoursTextView.text = formatValue(dHours.toString())
        mMinutesTextView.text = formatValue(dMinutes.toString())

        // Moves the slider to the value of the selected field.
        val selectedValue = Integer.parseInt(
            if (mIsHourEnabled) mHoursTextView.text.toString() else mMinutesTextView.text.toString()
        )
        // A null result means the slider already rounds to the selected value, so its position is
        // left untouched.
        getUpdatedSliderPositionOrNull(selectedValue)?.also {
            mSlider.position = it
        }
    }

    private fun updateDurationSilently(duration: Int) {
        // With the listener removed, writing the slider position cannot echo back as a user edit.
        // A new position listener is attached afterwards.
        mSlider.positionListener = null
        updateDuration(duration)
        mSlider.positionListener = onSliderValueChanged()
    }

    private fun onHoursItemSelected() {
        // The flag has to be set before the position is computed, because getMaxValue depends on
        // it.
        mIsHourEnabled = true
        val newDuration = Integer.parseInt(mHoursTextView.text.toString())
        val sliderPos = getUpdatedSliderPositionOrNull(newDuration)
        // The arguments are minutes color then hours color, so hours get the enabled color here.
        onItemSelected(COLOR_TEXT_VALUE_DISABLED, COLOR_TEXT_VALUE_ENABLED, sliderPos)
    }

    private fun onMinutesItemSelected() {
        mIsHourEnabled = false
        val newDuration = Integer.parseInt(mMinutesTextView.text.toString())
        val sliderPos = getUpdatedSliderPositionOrNull(newDuration)
        onItemSelected(COLOR_TEXT_VALUE_ENABLED, COLOR_TEXT_VALUE_DISABLED, sliderPos)
    }

    private fun onItemSelected(
        minutesColor: Int,
        hoursColor: Int,
        sliderCursorPos: Float?
    ) {
        mMinutesTextView.setTextColor(minutesColor)
        mHoursTextView.setTextColor(hoursColor)

        mSliderHelpTextView.visibility = View.VISIBLE
        // The start and end labels show the selected field's range, so callers must set
        // mIsHourEnabled first.
        mSlider.startText = getMinValue().toString()
        mSlider.endText = getMaxValue().toString()
        mSlider.visibility = View.VISIBLE

        sliderCursorPos?.also {
            mSlider.position = it
        }
    }

    private fun getUpdatedSliderPositionOrNull(newDuration: Int): Float? {
        // The current position is read in the newly selected range; for example, with a 12-hour
        // max, position 0.25 rounds to 3.
        val currentDuration = fromSliderPositionToDuration(mSlider.position)
        if (newDuration == currentDuration) return null
        // The minimum is 0, so the position is value divided by max; for example, 30 minutes give
        // 30 / 59 ≈ 0.508.
        return newDuration.toFloat() / getMaxValue()
    }

    private fun formatValue(value: String): String {
        // Pads one-character strings only: "7" becomes "07", and "12" stays as it is.
        return if (value.length == 1) "0$value" else value
    }

    private fun updateSliderBubbleText(duration: String) {
        mSlider.bubbleText = duration
    }

    private fun updateTextViews(duration: String) {
        if (mIsHourEnabled) mHoursTextView.text = duration else mMinutesTextView.text = duration
    }


    private fun getMinValue(): Int {
        return MIN_VALUE
    }

    private fun getMaxValue(): Int {
        return if (mIsHourEnabled) mMaxHoursDuration else MAX_MINUTES
    }

    private fun fromSliderPositionToDuration(sliderPosition: Float): Int {
        // Maps a slider position from 0 to 1 onto 0 to max, rounded to the nearest integer; for
        // example, 0.5 over 59 gives 29.5, which rounds to 30.
        return getMinValue() + (getMaxValue() * sliderPosition).roundToInt()
    }


    private fun notifyListeners() {
        // The total minutes parsed from both text views are converted to milliseconds, and every
        // listener gets the hour and minute split.
        val duration = getDuration() * TO_MILLI_SECONDS
        for (listener in listeners) {
            listener.onDurationValueChanged(
                mTimeDurationUtil.hoursOf(duration),
                mTimeDurationUtil.minutesInHourOf(duration)
            )
        }
    }


    /**
     * Each call returns a new lambda. On each move it shows the unpadded value in the bubble,
     * writes the padded value into the selected text view, then notifies listeners with the whole
     * duration.
     */
    private fun onSliderValueChanged(): (Float) -> Unit = { sliderPosition ->
        val duration = fromSliderPositionToDuration(sliderPosition).toString()
        updateSliderBubbleText(duration)
        updateTextViews(formatValue(duration))
        notifyListeners()
    }


    /**
     * The help text is hidden while dragging and shown again when tracking ends.
     */
    private fun onSliderTrackingBegin(): () -> Unit = {
        mSliderHelpTextView.visibility = View.INVISIBLE
    }

    private fun onSliderTrackingEnd(): () -> Unit = {
        mSliderHelpTextView.visibility = View.VISIBLE
    }


    override fun registerToObservables() {
        super.registerToObservables()

        // The slider listeners are attached first, then the text-view click listeners built in
        // init.
        mSlider.positionListener = onSliderValueChanged()
        mSlider.beginTrackingListener = (onSliderTrackingBegin())
        mSlider.endTrackingListener = onSliderTrackingEnd()

        mHoursTextView.setOnClickListener(mHoursTextViewChangedListener)
        mMinutesTextView.setOnClickListener(mMinutesTextViewChangedListener)
    }


    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        // Removing every listener here stops slider and click events after unregistration.
        mSlider.positionListener = null
        mSlider.beginTrackingListener = null
        mSlider.endTrackingListener = null
        mHoursTextView.setOnClickListener(null)
        mMinutesTextView.setOnClickListener(null)

    }


}
