/*
 * Holds the answer to the QT_CONTENU question, with its id and starting value read from
 * MonthlyFormRules when the object is created.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.module_presentation_base.extensions.TextUtils

data class ContenuAnswer(
    private val monthlyFormRules: MonthlyFormRules
) : MonthlyFormAnswer {

    private val internalId = monthlyFormRules.getQuestionId(QuestionsType.QT_CONTENU)
    private val defaultValue = monthlyFormRules.getQuestionDefaultValue(QuestionsType.QT_CONTENU)
    /**
     * Starts at the rules default, which is stored without the digit check that the setter
     * applies.
     */
    private var internalValue = defaultValue

    override val id: Int get() {
        return internalId
    }

    override var value: String get() {
        return internalValue
    }
        set(value) {
        // Rejects, by throwing, any string that TextUtils.isDigits refuses, so the stored value
        // never changes on bad input.
        if (!TextUtils.isDigits(value)) {
            throw IllegalStateException(
                    "ContenuAnswer class - setValue(): value is NOT a number! " +
                            "AnswerID = $id, Value received = $value"
            )
        }
        internalValue = value
    }
}
