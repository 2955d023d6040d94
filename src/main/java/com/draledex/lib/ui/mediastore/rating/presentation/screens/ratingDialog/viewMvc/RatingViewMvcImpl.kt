package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.RatingPageViewComponent
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageViewPresenterFactory
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

/**
 * Uses the page component's root view as its own and forwards the component's callbacks to this
 * view's listeners.
 */
class RatingViewMvcImpl (private val mPageViewComponent: RatingPageViewComponent) :
    BaseObservableViewMvc<RatingViewMvc.Listener>(), RatingViewMvc,
    RatingPageViewComponent.RatingListener {

    // ============================================================================================
    // Executions
    // ============================================================================================

    override fun bindData(data: MutableLiveData<Data<RatingModule>>) {
        mPageViewComponent.bindData(data)
    }

    override fun initialize() { // Initialize the pages order
        // The array order is the page order: satisfaction, difficulty, time spent, then comment.
        val availablePagesToInflate: Array<RatingPageViewPresenterFactory.RatingPageTypes> = arrayOf(
            RatingPageViewPresenterFactory.RatingPageTypes.PT_SATISFACTION,
            RatingPageViewPresenterFactory.RatingPageTypes.PT_DIFFICULTY,
            RatingPageViewPresenterFactory.RatingPageTypes.PT_TIME_SPENT,
            RatingPageViewPresenterFactory.RatingPageTypes.PT_COMMENT
        )
        mPageViewComponent.initialize(availablePagesToInflate)
    }

    override fun release() {
        mPageViewComponent.release()
    }

    override fun destroy() {
        mPageViewComponent.destroy()
    }

    /**
     * The page component gets the back event first. The listeners are told to cancel only when the
     * component does not consume it.
     */
    override fun onBackPressed(): Boolean {
        // Forward "back button event" to the component
        if (!mPageViewComponent.onBackPressed(true)) { // Forward "close button event" to the listeners if the components aren't consuming them
            for (listener in getListeners()) {
                listener.onCancelButtonClick()
            }
        }
        // Always true, so the back event never passes beyond this view.
        return true
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // The only thing to save here is the pager component state, which is done by the component itself
        mPageViewComponent.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) { // The only thing that needs to be restored here is the pager component state, which is done by the component itself
        mPageViewComponent.onRestoreInstanceState(bundle)
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // Component callbacks reach this view only between registerToObservables and
        // unregisterFromObservables, so the two calls must stay paired.
        mPageViewComponent.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mPageViewComponent.unregisterListener(this)
    }

    override fun onSatisfactionScrolled() {
        // Forward RatingPageViewComponent listener callback to registered Listeners
        for (listener in getListeners()) {
            listener.onSatisfactionScrolled()
        }
    }

    override fun onDifficultyScrolled() {
        for (listener in getListeners()) {
            listener.onDifficultyScrolled()
        }
    }

    override fun onDurationScrolled() {
        for (listener in getListeners()) {
            listener.onDurationScrolled()
        }
    }

    override fun onCommentScrolled() {
        for (listener in getListeners()) {
            listener.onCommentScrolled()
        }
    }

    /**
     * Termination of the pages is reported to listeners as the done button.
     */
    override fun onTerminateClicked() {
        for (listener in getListeners()) {
            listener.onDoneButtonClick()
        }
    }

    /**
     * The root view is set at construction, before any caller can ask for it.
     */
    init {
        // Get root view from page view component
        setRootView(mPageViewComponent.rootView)
    }
}
