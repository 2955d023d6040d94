/*
 * Contract of one rating page view. The presenter sets the titles, star value, level text and
 * helper text, and shows or hides the last two, animated or not. The view reports each changed
 * rating as an Int through its Listener, which is also a PageEvents.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc

interface RatingMonthlyFormViewMvc : PageViewMvc<RatingMonthlyFormViewMvc.Listener> {
    fun initialize()
    fun release()
    fun destroy()
    fun setTitle(title: String)
    fun setSubtitle(subtitle: String)
    fun setRateValue(value: Int)
    fun setRateTextLevel(level: String)
    fun setHelperText(text: String)
    fun setHelperVisibility(show: Boolean, animate: Boolean)
    fun setRateTextLevelVisibility(show: Boolean, animate: Boolean)

    interface Listener : PageEvents {
        fun onRatingValueChanged(value: Int)
    }
}
