/*
 * Inflates the monthly form conclusion layout. Taps on its done button call onCloseClicked on
 * every registered ConclusionPageEvents listener, and taps on its FAQ text call onFAQClicked. The
 * FAQ text starts invisible, and setFAQText changes only its text, not its visibility. Click
 * handlers exist only between registerToObservables and unregisterFromObservables.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc

import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.studilib.R
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ConclusionPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.extensions.invisible
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import kotlinx.android.synthetic.main.monthlyform_conclusion.view.*

class ConclusionMonthlyViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?
) :
    BaseObservableViewMvc<ConclusionPageEvents>(),
    PageViewMvc<ConclusionPageEvents> {

    // The lazy block reads rootView on first access, so it must not be touched before the init
    // block assigns rootView.
    private val containerView: View by lazy {
        rootView
    }

    init {
        // attachToRoot is false, so the view comes back unattached and container only supplies
        // layout parameters.
        rootView = inflater.inflate(
            R.layout.monthlyform_conclusion,
            container,
            false
        )
        containerView.mf_faq_textview.invisible()
    }

    fun setFAQText(text: Spanned) {
        containerView.mf_faq_textview.text = text
    }

    // This overload takes plain text, so any styling is lost; use the Spanned overload to keep
    // spans.
    fun setFAQText(text: String) {
        containerView.mf_faq_textview.text = text
    }

    override fun registerToObservables() {
        super.registerToObservables()
        containerView.mf_done_button.setOnClickListener {
            listeners.forEach { it.onCloseClicked() }
        }
        containerView.mf_faq_textview.setOnClickListener {
            listeners.forEach { it.onFAQClicked() }
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        containerView.mf_done_button.setOnClickListener(null)
    }

    fun initialize() {}
    fun release() {}
    fun destroy() {}
}
