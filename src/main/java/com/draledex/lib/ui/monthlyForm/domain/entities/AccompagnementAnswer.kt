/*
 * Holds the answer to the QT_ACCOMPAGNEMENT question and takes its id and starting value from
 * MonthlyFormRules once, at construction. The rules lookups throw for an unmapped type, so
 * construction fails in that case.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.module_presentation_base.extensions.TextUtils

class AccompagnementAnswer(
    private val monthlyFormRules: MonthlyFormRules
) : MonthlyFormAnswer {

    private val internalId = monthlyFormRules.getQuestionId(QuestionsType.QT_ACCOMPAGNEMENT)
    private val defaultValue = monthlyFormRules.getQuestionDefaultValue(QuestionsType.QT_ACCOMPAGNEMENT)
    private var internalValue = defaultValue

    override val id: Int get() {
        return internalId
    }

    override var value: String get() {
        return internalValue
    }
        set(value) {
        // Only strings that TextUtils.isDigits accepts are stored; any other string throws
        // IllegalStateException and keeps the earlier value.
        if (!TextUtils.isDigits(value)) {
            throw IllegalStateException(
                    "AccompagnementAnswer class : value is NOT a number! " +
                            "AnswerID = $id, Value received = $value"
            )
        }
        internalValue = value
    }
}
