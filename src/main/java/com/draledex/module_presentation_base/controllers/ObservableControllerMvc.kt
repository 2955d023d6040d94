/*
 * A controller that also keeps listeners. Their type must extend its Listener, which is itself a
 * ControllerMvc.Listener.
 */
package com.draledex.module_presentation_base.controllers

import com.draledex.module_presentation_base.viewMvc.ViewMvc

interface ObservableControllerMvc<ViewMvcType : ViewMvc, ListenerType : ObservableControllerMvc.Listener> : ControllerMvc<ViewMvcType> {
    fun registerListener(listener: ListenerType)

    fun unregisterListener(listener: ListenerType)

    interface Listener : ControllerMvc.Listener
}
