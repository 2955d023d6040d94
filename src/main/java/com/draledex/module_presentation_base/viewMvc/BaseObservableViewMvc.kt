/*
 * Keeps a concurrent set of listeners for a view and ties subclass hooks to its size. The first
 * registration calls registerToObservables, and removing the last listener calls
 * unregisterFromObservables.
 */
package com.draledex.module_presentation_base.viewMvc

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservableViewMvc<ListenerType> : BaseViewMvc(),
    ObservableViewMvc<ListenerType> {
    private val mListeners = Collections.newSetFromMap(ConcurrentHashMap<ListenerType, Boolean>(1))


    fun getListeners(): Set<ListenerType> {
        return Collections.unmodifiableSet(mListeners)
    }

    protected val listeners: Set<ListenerType>
        @JvmName("listenersSet") get() = getListeners()

    override fun registerListener(listener: ListenerType) {
        // The size is checked before add, so the hook runs only when the set goes from empty to
        // one. Adding a listener already in a non-empty set changes nothing.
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
     * Empties the set without calling unregisterFromObservables.
     */
    fun clearListeners() {
        mListeners.clear()
    }

    open fun unregisterFromObservables() {}
    open fun registerToObservables() {}
}
