/*
 * Holds the answer to the QT_FORMATEUR question. Its id is fixed at construction from
 * MonthlyFormRules, while its value begins as the rules default and can be replaced.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.module_presentation_base.extensions.TextUtils

data class FormateurAnswer(
    private val monthlyFormRules: MonthlyFormRules
) : MonthlyFormAnswer {

    /**
     * With the shown config this gives id 2 and default "-1".
     */
    private val internalId = monthlyFormRules.getQuestionId(QuestionsType.QT_FORMATEUR)
    private val defaultValue = monthlyFormRules.getQuestionDefaultValue(QuestionsType.QT_FORMATEUR)
    private var internalValue = defaultValue

    override val id: Int get() {
        return internalId
    }

    override var value: String get() {
        return internalValue
    }
        set(value) {
        // Validation runs before assignment, so a rejected string throws and the old value stays.
        if (!TextUtils.isDigits(value)) {
            throw IllegalStateException(
                    "FormateurAnswer class - setValue(): value is NOT a number! " +
                            "AnswerID = $id, Value received = $value"
            )
        }
        internalValue = value
    }
}
