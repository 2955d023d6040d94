package com.draledex.lib.ui.mediastore.rating.presentation.common.controller

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.draledex.module_presentation_base.viewMvc.ViewMvc

/**
 * Controller of a rating screen, driven by its fragment's lifecycle.
 */
interface RatingController<V : ViewMvc, L : RatingController.Listener> {
    fun onStart()
    fun onResume()
    fun onStop()
    fun onDestroy()
    fun setListener(listener: L?)
    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)
    fun closeRatingDialog()
    fun bindViewMvc(viewMvc: V)
    fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner)
    /** @return true when the back press was consumed */
    fun onBackPressed(): Boolean
    fun registerToObservers()
    fun unregisterFromObservers()

    interface Listener {
        fun onCloseDialogRequested()
    }
}
