/*
 * A view that takes and drops listeners of the given type.
 */
package com.draledex.module_presentation_base.viewMvc

interface ObservableViewMvc<ListenerType> : ViewMvc {
    fun registerListener(listener: ListenerType)

    fun unregisterListener(listener: ListenerType)
}
