package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormAnswer {
    fun getId(): Int
    fun getValue(): String
    /**
     * Implementations throw IllegalStateException when the value fails TextUtils.isDigits.
     */
    fun setValue(value : String)
}
