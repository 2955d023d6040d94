package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter

/**
 * Where a page stands in the form: the intro first, then the questions, then the conclusion.
 */
interface MonthlyFormViewPagerAdapterHelper {
    fun getItemCount(): Int
    fun isFirstItem(position: Int): Boolean
    fun isFirstQuestionItem(position: Int): Boolean
    fun isLastQuestionItem(position: Int): Boolean
    fun isLastItem(position: Int): Boolean
}
