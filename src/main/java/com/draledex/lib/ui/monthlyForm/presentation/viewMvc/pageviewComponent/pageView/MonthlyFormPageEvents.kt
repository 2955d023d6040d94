package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

/**
 * Every page's events: the one listener of the pager is registered on each page's presenter.
 */
interface MonthlyFormPageEvents :
    IntroPageEvents,
    AccueilPageEvents,
    ContenuPageEvents,
    FormateurPageEvents,
    ToolsPageEvents,
    AccompagnementPageEvents,
    ConclusionPageEvents
