/*
 * Contract between the rating dialog's fragment and its page view. The fragment binds the live
 * rating data and drives the view through its lifecycle calls, and it hears page changes and the
 * two buttons through Listener.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

/**
 * The rating dialog's pages over the rating being edited.
 */
interface RatingViewMvc : ObservableViewMvc<RatingViewMvc.Listener> {
    fun bindData(data: MutableLiveData<Data<RatingModule>>)
    fun initialize()
    fun release()
    fun destroy()
    /** @return true when the back press was consumed */
    fun onBackPressed(): Boolean
    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)

    /**
     * Has the same six methods, with the same signatures, as the first six of
     * DialogControllerRatingEvents, so a controller can forward each call as it comes.
     */
    interface Listener {
        fun onSatisfactionScrolled()
        fun onDifficultyScrolled()
        fun onDurationScrolled()
        fun onCommentScrolled()
        fun onCancelButtonClick()
        fun onDoneButtonClick()
    }
}
