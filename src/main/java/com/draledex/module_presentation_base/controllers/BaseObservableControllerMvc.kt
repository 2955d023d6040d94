/*
 * Holds a controller's listeners in a concurrent set and ties its upstream subscriptions to how
 * many listeners it has. The first registration calls registerToObservables before the listener is
 * added, and removing the last one calls unregisterFromObservables. Subclasses override those two
 * empty hooks.
 */
package com.draledex.module_presentation_base.controllers

import com.draledex.module_presentation_base.viewMvc.ViewMvc

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservableControllerMvc<ViewMvcType : ViewMvc, ListenerType : ObservableControllerMvc.Listener>: BaseControllerMvc(),
    ObservableControllerMvc<ViewMvcType, ListenerType> {
    private val mListeners: MutableSet<ListenerType> = Collections.newSetFromMap(ConcurrentHashMap(1))

    /**
     * Callers get a read-only view of the live set, not a copy.
     */
    protected fun getListeners(): Set<ListenerType> {
        return Collections.unmodifiableSet(mListeners)
    }

    override fun registerListener(listener: ListenerType) {
        if (mListeners.size == 0) {
            registerToObservables()
        }
        mListeners.add(listener)
    }

    override fun unregisterListener(listener: ListenerType) {
        mListeners.remove(listener)
        if (mListeners.size == 0) {
            unregisterFromObservables()
        }
    }

    /**
     * Empties the set without calling unregisterFromObservables, so the next registerListener
     * calls registerToObservables again.
     */
    fun clearListeners() {
        mListeners.clear()
    }

    open fun registerToObservables() {}

    open fun unregisterFromObservables() {}
}
