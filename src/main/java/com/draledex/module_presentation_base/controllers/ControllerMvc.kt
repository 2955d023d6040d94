package com.draledex.module_presentation_base.controllers

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.draledex.module_presentation_base.viewMvc.ViewMvc

/**
 * Controller driven by its host's lifecycle; it binds one view and reacts to back presses.
 */
interface ControllerMvc<ViewMvcType : ViewMvc> {
    fun onStart()

    fun onStop()

    fun onResume()

    fun onDestroy()

    fun onSaveInstanceState(bundle: Bundle)

    fun onRestoreInstanceState(bundle: Bundle)

    /**
     * @return true when the controller consumed the back press
     */
    fun onBackPressed(): Boolean

    fun bindViewMvc(viewMvc: ViewMvcType)

    fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner)

    interface Listener
}
