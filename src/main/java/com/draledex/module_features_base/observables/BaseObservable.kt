/*
 * Holds a concurrent set of listeners and calls the open hooks registerToObservables and
 * unregisterFromObservables when the set turns non-empty or empty, so subclasses attach upstream
 * only while someone listens.
 */
package com.draledex.module_features_base.observables

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservable<ListenerType> : Observable<ListenerType> {

    /**
     * The set of listeners.
     */
    private val mListeners: MutableSet<ListenerType> = Collections.newSetFromMap(ConcurrentHashMap<ListenerType, Boolean>(1))

    protected val listeners: Set<ListenerType>
        @JvmName("listenersSet") get() = getListeners()

    fun getListeners(): Set<ListenerType> = Collections.unmodifiableSet(mListeners)

    override fun registerListener(listener: ListenerType) {
        if (mListeners.size == 0) {
            registerToObservables()
        }

        mListeners.add(listener)
    }

    open fun registerToObservables() {

    }

    override fun unregisterListener(listener: ListenerType) {
        mListeners.remove(listener)

        // Runs whenever the set is empty after removal, so removing an unknown listener from an
        // empty set calls the hook again.
        if (mListeners.size == 0) {
            unregisterFromObservables()
        }
    }

    open fun unregisterFromObservables() {

    }

    fun clearListeners() {
        mListeners.clear()
        // The hook runs even when the set was already empty.
        unregisterFromObservables()
    }
}
