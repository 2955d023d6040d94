/*
 * Intro page events: starting the form and asking for data protection details.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

interface IntroPageEvents : PageEvents {
    fun onStartClicked()
    fun onDataProtectionClicked()
}
