/*
 * Presents the monthly form by passing each view call straight to the page view component it is
 * given. The component's root view becomes this view's root, and initialize() hands it the seven
 * page types. Once registerToObservables() has run, the component's send and terminate clicks are
 * relayed to this view's own listeners. The component's terminate event reaches those listeners as
 * onFormTerminated.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPageViewComponent
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageViewPresenterFactory
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

class MonthlyFormViewMvcImpl(
    private val pageViewComponent: MonthlyFormPageViewComponent
) : BaseObservableViewMvc<MonthlyFormViewMvc.Listener>(),
    MonthlyFormViewMvc,
    MonthlyFormPageViewComponent.Listener
{
    // The root view is read from the component during construction, so the component must already
    // have built its view when it is passed in.
    init {
        setRootView(pageViewComponent.getRootView())
    }


    override fun bindData(data: MutableLiveData<Data<UserMonthlyForm>>) {
        pageViewComponent.bindData(data)
    }


    // Passes the seven page types in a fixed order: the intro, then the five rating pages, then
    // the conclusion.
    override fun initialize() {
        pageViewComponent.initialize(
            arrayOf(
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_INTRO,
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_RATING_ACCUEIL,
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_RATING_CONTENU,
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_RATING_FORMATEUR,
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_RATING_TOOLS,
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_RATING_ACCOMPAGNEMENT,
                MonthlyFormPageViewPresenterFactory.MonthlyFormPageTypes.MPT_CONCLUSION
            )
        )
    }

    override fun release() {
        pageViewComponent.release()
    }

    override fun destroy() {
        pageViewComponent.destroy()
    }

    override fun onFormSentSuccessfully() {
        pageViewComponent.onFormSentSuccessfully()
    }

    override fun onBackPressed(): Boolean {
        return pageViewComponent.onBackPressed(false)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        pageViewComponent.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        pageViewComponent.onRestoreInstanceState(bundle)
    }


    // The base class registration runs first, then this view subscribes to the component. The two
    // listener callbacks below only fire between this call and unregisterFromObservables().
    override fun registerToObservables() {
        super.registerToObservables()
        pageViewComponent.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        pageViewComponent.unregisterListener(this)
    }



    /** Implementation of [MonthlyFormPageViewComponent.Listener]  */

    override fun onSendFormClicked() {
        // Relays the click to each listener registered on this view at the moment of the call.
        for(listener in getListeners())
            listener.onSendFormClicked()
    }

    // A terminate click is reported to listeners as onFormTerminated, under a different name from
    // the component's event.
    override fun onTerminateClicked() {
        for(listener in getListeners())
            listener.onFormTerminated()
    }
}
