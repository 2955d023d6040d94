/*
 * Declares the lookups that answer classes use to get form ids, the version and each question's
 * default value.
 */
package com.draledex.lib.ui.monthlyForm.domain

interface MonthlyFormRules {
    fun getFormId(): Int
    fun getFormVersion(): Int
    fun getQuestionId(questionType: QuestionsType): Int
    fun getQuestionDefaultValue(questionType: QuestionsType): String
}
