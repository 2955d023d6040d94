/*
 * Gives view classes a root View that must be set with setRootView before any other call, since
 * findViewById, context and getString all read the lateinit rootView and throw if it is unset.
 */
package com.draledex.module_presentation_base.viewMvc

import android.content.Context
import android.view.View

abstract class BaseViewMvc : ViewMvc {

    @get:JvmName("rootViewValue") @set:JvmName("rootViewAssign")
    protected lateinit var rootView : View
    override fun getRootView(): View {
        return rootView
    }

    fun setRootView(view: View) {
        rootView = view
    }

    protected fun <T : View> findViewById(id: Int): T {
        return  rootView.findViewById(id)
    }

    protected val context: Context
        @JvmName("contextValue") get() = getContext()

    fun getContext () : Context {
        return rootView.context
    }

    protected fun getString (id : Int) : String {
        return getContext().getString(id)
    }
}
