/*
 * Drives the closing page of the monthly form. initViewMvc builds a ConclusionMonthlyViewMvc,
 * registers this presenter as its listener and fills the FAQ line from an HTML snippet. Because
 * the presenter also implements ConclusionPageEvents, close and FAQ clicks from the view are
 * passed on unchanged to the presenter's own listeners. bindData ignores its LiveData, so the page
 * shows no user data. The lifecycle calls forward to the view, and each is null-guarded, so they
 * do nothing until initViewMvc has created a view or after destroy.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserConclusion
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ConclusionPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.ConclusionMonthlyViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

/**
 * Presenter whose will be responsible of controlling of object of [ConclusionMonthlyViewMvc].
 */
class ConclusionPageViewPresenter(

) : BaseObservable<ConclusionPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserConclusion>> , ConclusionPageEvents>,
    ConclusionPageEvents {

    // ------------------------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------------------------

    /** Defines the [ConclusionMonthlyViewMvc] to handle. */
    private var viewMvc: ConclusionMonthlyViewMvc? = null

    /** Defines the [Context] of this object. */
    private var context: Context? = null

    // ------------------------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // ------------------------------------------------------------------------------------------

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): PageViewMvc<ConclusionPageEvents> {
        // A second initViewMvc call first detaches and destroys the earlier view, so the old view
        // can no longer call back into this presenter.
        viewMvc?.let {
            it.unregisterListener(this)
            it.destroy()
            viewMvc = null
        }

        context = layoutInflater.context

        viewMvc = ConclusionMonthlyViewMvc(layoutInflater, container)

        viewMvc?.registerListener(this)

        // Html.fromHtml turns the markup into a Spanned, so the view shows italic text with a link
        // span instead of raw tags.
        val spannedText = Html.fromHtml("<i>Vous pouvez consulter <a href=\"\">notre FAQ</a><i>")

        viewMvc!!.setFAQText(spannedText)

        return viewMvc!!
    }

    /**
     * No reference to the LiveData is kept, so destroy has no data field to clear.
     */
    override fun bindData(data: MutableLiveData<Data<UserConclusion>>) {
        // Nothing to do here
    }

    /**
     * The presenter unregisters before destroying the view and then drops both the view and the
     * inflater's context, so later onAttached or onDetached calls do nothing.
     */
    override fun destroy() {
        viewMvc?.unregisterListener(this)
        viewMvc?.destroy()
        viewMvc = null

        context = null
    }

    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    // ------------------------------------------------------------------------------------------
    // INTERNAL EVENTS
    // ------------------------------------------------------------------------------------------

    override fun onCloseClicked() {
        // The call reaches every listener registered on this presenter at that moment, in the
        // order BaseObservable keeps them.
        listeners.forEach { it.onCloseClicked() }
    }

    override fun onFAQClicked() {
        listeners.forEach { it.onFAQClicked() }
    }

}
