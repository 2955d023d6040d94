/*
 * Lets listeners of one type be registered and unregistered.
 */
package com.draledex.module_features_base.observables

interface Observable<ListenerType> {
    fun registerListener(listener: ListenerType)

    fun unregisterListener(listener: ListenerType)
}
