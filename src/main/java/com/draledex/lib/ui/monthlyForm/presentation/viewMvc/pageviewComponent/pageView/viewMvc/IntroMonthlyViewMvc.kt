/*
 * Inflates the monthly form intro layout. It relays taps on the start and data-protection buttons
 * to every IntroPageEvents listener. initialize must run after construction: it makes the start
 * button clickable and shows the rating bar only in portrait orientation. A start tap sets the
 * button unclickable before notifying listeners, so a quick second tap does not send the event
 * again. initStartButton is what turns the button back on.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.content.res.Configuration
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.studilib.R
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.IntroPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.extensions.invisible
import com.draledex.module_presentation_base.extensions.visible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import kotlinx.android.synthetic.main.monthlyform_intro.view.*

class IntroMonthlyViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?
) :
    BaseObservableViewMvc<IntroPageEvents>(),
    PageViewMvc<IntroPageEvents> {

    private val containerView: View by lazy {
        rootView
    }

    init {
        rootView = inflater.inflate(
            R.layout.monthlyform_intro,
            container,
            false
        )
    }

    fun initialize() {
        initStartButton()
        initViewsDependingOnOrientation()
    }

    // Takes Spanned so that styled text keeps its spans.
    fun setSubtitleText(text: Spanned) {
        containerView.mf_subtitle_textView.text = text
    }

    private fun initStartButton() {
        containerView.mf_start.apply {
            isClickable = true
        }
    }

    private fun initViewsDependingOnOrientation() {
        // Only ORIENTATION_PORTRAIT shows the bar. Any other value, such as landscape, hides it.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerView.mf_into_ratingBar.visible()
        } else {
            containerView.mf_into_ratingBar.invisible()
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        containerView.mf_start.setOnClickListener {
            // Clickability is cleared before the listeners run, so they already see the button
            // disabled.
            containerView.mf_start.apply {
                isClickable = false
            }
            listeners.forEach {
                it.onStartClicked()
            }
        }
        containerView.data_protection_button.setOnClickListener {
            listeners.forEach {
                it.onDataProtectionClicked()
            }
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        containerView.mf_start.setOnClickListener(null)
        containerView.data_protection_button.setOnClickListener(null)
    }

    fun destroy() {}

    fun release() {}
}
