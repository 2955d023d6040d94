package com.draledex.lib.ui.monthlyForm

/**
 * Runs the monthly form beside a host screen, following the host's lifecycle.
 */
interface MonthlyFormComponent {
    fun initialize()
    fun startAsync()
    fun onResume()
    fun onPause()
    fun onDestroy()
}
