/*
 * Drives the opening page of the monthly form. initViewMvc builds an IntroMonthlyViewMvc, listens
 * to it and sets an HTML-formatted subtitle. Start and data-protection clicks come back through
 * IntroPageEvents, which this presenter also implements, and are relayed to its own listeners.
 * bindData ignores the data, so the page is static. initialize and release follow onAttached and
 * onDetached. destroy unregisters and drops the view and context, after which the null-guarded
 * calls do nothing.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserIntro
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.IntroPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.IntroMonthlyViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

/**
 * Presenter whose will be responsible of controlling an object of [IntroMonthlyViewMvc].
 */
class IntroPageViewPresenter : BaseObservable<IntroPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserIntro>>, IntroPageEvents>, IntroPageEvents {

    // ------------------------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------------------------

    /** Defines the [IntroMonthlyViewMvc] to control. */
    private var viewMvc: IntroMonthlyViewMvc? = null

    /** Defines the [Context] of this object. */
    private var context: Context? = null

    // ------------------------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // ------------------------------------------------------------------------------------------

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): PageViewMvc<IntroPageEvents> {
        // A view left from an earlier initViewMvc call is destroyed and dropped before a new one
        // is built.
        viewMvc?.let {
            it.destroy()
            viewMvc = null
        }

        context = layoutInflater.context

        viewMvc = IntroMonthlyViewMvc(layoutInflater, container)

        viewMvc?.registerListener(this)

        // The string mixes plain French text with a <br> and a <b> tag, so it needs HTML parsing
        // before display.
        val dataStr =
            "Ce questionnaire vous est proposé tous les mois " +
                    "dans le cadre de notre démarche qualité et " +
                    "afin d'optimiser notre acompagnement. " +
                    "<br>" +
                    "<b>Il prend moins de 30 secondes.</b>"

        // fromHtml turns <br> into a line break and <b> into a bold span inside the returned
        // Spanned.
        val spanText = Html.fromHtml(dataStr)

        viewMvc!!.setSubtitleText(spanText)

        return viewMvc!!
    }

    override fun destroy() {
        viewMvc?.unregisterListener(this)
        viewMvc?.destroy()
        viewMvc = null

        context = null
    }

    /**
     * dataObject is not used. Attaching only tells the view to initialize.
     */
    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    /**
     * Because the data is ignored, re-binding never changes what this page shows.
     */
    override fun bindData(data: MutableLiveData<Data<UserIntro>>) {
        // nothing to do here.
    }

    // ------------------------------------------------------------------------------------------
    // INTERNAL EVENTS
    // ------------------------------------------------------------------------------------------

    override fun onStartClicked() {
        // The click is relayed to every listener currently registered on this presenter.
        listeners.forEach { it.onStartClicked() }
    }

    override fun onDataProtectionClicked() {
        // This is relayed the same way as the start click, with no state change in the presenter.
        listeners.forEach { it.onDataProtectionClicked() }
    }

}
