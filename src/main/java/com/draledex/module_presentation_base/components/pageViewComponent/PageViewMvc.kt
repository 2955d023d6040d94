/*
 * The view of one page, observable by listeners of page events.
 */
package com.draledex.module_presentation_base.components.pageViewComponent

import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface PageViewMvc<ListenerType : PageEvents> : ObservableViewMvc<ListenerType>
