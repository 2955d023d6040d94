/*
 * Answer to the tools question: its id and starting value come from the MonthlyFormRules passed
 * in, and its value only accepts strings that TextUtils.isDigits accepts.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.module_presentation_base.extensions.TextUtils

data class ToolsAnswer(
    private val monthlyFormRules: MonthlyFormRules
) : MonthlyFormAnswer {
    override val id: Int = monthlyFormRules.getQuestionId(QuestionsType.QT_TOOLS)
    private val defaultValue: String = monthlyFormRules.getQuestionDefaultValue(QuestionsType.QT_TOOLS)
    /**
     * The initializer writes the backing field directly, so the setter's digit check is skipped
     * for the rules' default value.
     */
    override var value: String = defaultValue
        set(value) {
            //if value received is not a number, throw an exception
            if (!TextUtils.isDigits(value)) {
                // Any non-digit string, the empty string included if isDigits rejects it, leaves
                // the previous value in place and throws.
                throw IllegalStateException("ToolsAnswer class - setValue(): value is NOT a number! AnswerID = $id, Value received = $value")
            }
            field = value
        }
}
