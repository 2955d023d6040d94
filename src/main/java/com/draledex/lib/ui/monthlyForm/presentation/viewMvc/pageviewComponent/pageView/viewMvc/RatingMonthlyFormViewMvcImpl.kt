/*
 * Inflates the rating question layout. It binds the rating bar, title, subtitle, level text and
 * helper text to the RatingMonthlyFormViewMvc contract. Rating changes reach every Listener as
 * whole numbers through onRatingValueChanged, both from user-made changes and while the bar is
 * being dragged. The constructor sets the bar to whole steps, so the values it shows and reports
 * are integers.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.studilib.R
import com.draledex.module_presentation_base.extensions.visibleOrInvisible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import kotlinx.android.synthetic.main.monthlyform_question_rating.view.*

class RatingMonthlyFormViewMvcImpl(
    inflater: LayoutInflater,
    container: ViewGroup?
) :
    BaseObservableViewMvc<RatingMonthlyFormViewMvc.Listener>(),
    RatingMonthlyFormViewMvc {

    private val containerView: View by lazy {
        rootView
    }

    init {
        rootView = inflater.inflate(
            R.layout.monthlyform_question_rating,
            container,
            false
        )
        setUpRatingBar()
    }

    override fun initialize() {}

    override fun setTitle(title: String) {
        containerView.mf_question.text = title
    }

    override fun setSubtitle(subtitle: String) {
        containerView.mf_details.text = subtitle
    }

    override fun setRateValue(value: Int) {
        // Negative input is raised to 0; for example, -1 shows a rating of 0.0, while 3 shows 3.0.
        val value1 = if (value < 0) {
            0
        } else {
            value
        }
        containerView.mf_ratingBar.rating = (value1).toFloat()
    }

    override fun setRateTextLevel(level: String) {
        containerView.mf_rating_level.text = level
    }

    override fun setHelperText(text: String) {
        containerView.mf_helper.text = text
    }

    override fun setHelperVisibility(show: Boolean, animate: Boolean) {
        containerView.mf_helper.visibleOrInvisible(show, animate)
    }

    override fun setRateTextLevelVisibility(show: Boolean, animate: Boolean) {
        containerView.mf_rating_level.visibleOrInvisible(show, animate)
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // Only user-made changes are forwarded, so calls to setRateValue do not echo back to
        // listeners. toInt() drops any fraction, so 3.0 becomes 3.
        containerView.mf_ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) {
                listeners.forEach {
                    it.onRatingValueChanged(rating.toInt())
                }
            }
        }
        // The touch listener runs before the bar handles the event itself. Each ACTION_MOVE while
        // the bar is pressed therefore sends the rating as it stood before that move, and
        // listeners can get the same value several times. Returning false leaves the event
        // unconsumed, so the bar still tracks the touch.
        containerView.mf_ratingBar.setOnTouchListener { view, motionEvent ->
            listeners.forEach {
                if (motionEvent.action == MotionEvent.ACTION_MOVE && view.isPressed) {
                    it.onRatingValueChanged(containerView.mf_ratingBar.rating.toInt())
                }
            }
            return@setOnTouchListener false
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        containerView.mf_ratingBar.setOnRatingBarChangeListener(null)
        containerView.mf_ratingBar.setOnTouchListener(null)
    }

    override fun release() {}
    override fun destroy() {}

    private fun setUpRatingBar() {
        // A step of 1 makes the bar snap to whole values, which keeps the toInt() conversions
        // exact.
        containerView.mf_ratingBar.stepSize = 1f
    }
}
