/*
 * Event of the Tools rating page: the picked value, as an Int.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

interface ToolsPageEvents : PageEvents {
    fun onRatingToolsSelected(value: Int)
}
