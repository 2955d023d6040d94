/*
 * Holds the answer to the QT_ACCUEIL question. Its id and default come from MonthlyFormRules at
 * construction, and the value starts as that default, "-1" with the shown config.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.module_presentation_base.extensions.TextUtils

/**
 * Because this is a data class, equals, hashCode and toString use only monthlyFormRules, not the
 * stored value.
 */
data class AccueilAnswer(
    private val monthlyFormRules: MonthlyFormRules
) : MonthlyFormAnswer {

    private val internalId = monthlyFormRules.getQuestionId(QuestionsType.QT_ACCUEIL)
    private val defaultValue = monthlyFormRules.getQuestionDefaultValue(QuestionsType.QT_ACCUEIL)
    private var internalValue = defaultValue

    override val id: Int get() {
        return internalId
    }

    override var value: String get() {
        return internalValue
    }
        set(value) {
        // A non-digit string throws and leaves the value unchanged.
        if (!TextUtils.isDigits(value)) {
            throw IllegalStateException(
                    "AccueilAnswer class - setValue(): value is NOT a number! " +
                            "AnswerID = $id, Value received = $value"
            )
        }
        internalValue = value
    }
}
