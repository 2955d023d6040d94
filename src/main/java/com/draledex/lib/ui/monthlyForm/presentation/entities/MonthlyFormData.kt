package com.draledex.lib.ui.monthlyForm.presentation.entities

/**
 * Data shown by a page of the monthly form.
 */
interface MonthlyFormData
