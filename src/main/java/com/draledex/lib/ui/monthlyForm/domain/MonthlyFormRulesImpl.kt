/*
 * Answers the MonthlyFormRules lookups from the constants in MonthlyFormConfig. At construction it
 * builds two maps keyed by QuestionsType, one giving each question id and one giving each default
 * value as a string, and each lookup reads its own map. Both maps hold an entry for all five
 * QuestionsType values, so the throw branches are reached only if an enum value is added without
 * matching entries.
 */
package com.draledex.lib.ui.monthlyForm.domain

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_DEFAULT_VALUE_ACCOMPAGNEMENT
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_DEFAULT_VALUE_ACCUEIL
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_DEFAULT_VALUE_CONTENU
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_DEFAULT_VALUE_FORMATEUR
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_DEFAULT_VALUE_TOOLS
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_ID_ACCOMPAGNEMENT
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_ID_ACCUEIL
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_ID_CONTENU
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_ID_FORMATEUR
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MF_QUESTION_ID_TOOLS
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MONTHLY_FORM_ID
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormConfig.Companion.MONTHLY_FORM_VERSION
import com.draledex.module_presentation_base.extensions.TAG

import java.util.HashMap

class MonthlyFormRulesImpl : MonthlyFormRules {

    /**
     * Filled once, as the object is built, by a private builder that reads no instance state. The
     * map is never changed afterwards, so every call for the same type returns the same id.
     */
    private val mQuestionsIdMap = getQuestionsIdMap()
    private val mQuestionsDefaultValueMap = getQuestionsDefaultValueMap()

    override fun getFormId() = MONTHLY_FORM_ID

    override fun getFormVersion() = MONTHLY_FORM_VERSION

    /**
     * Example: QT_TOOLS gives 4. A type with no entry throws IllegalStateException instead of
     * returning a fallback, so an answer constructor that asks for it fails at once.
     */
    override fun getQuestionId(questionType: QuestionsType): Int {
        return mQuestionsIdMap[questionType] ?: throw IllegalStateException(
            "${TAG()} - getQuestionId(): questionType ${questionType.name} not found in mQuestionsIdMap"
        )
    }

    /**
     * Example: every type gives "-1", the Int default turned into text so that it fits the String
     * value of MonthlyFormAnswer.
     */
    override fun getQuestionDefaultValue(questionType: QuestionsType): String {
        return mQuestionsDefaultValueMap[questionType] ?: throw IllegalStateException(
            "${TAG()} - getQuestionId(): questionType ${questionType.name} not found in mQuestionsDefaultValueMap"
        )
    }

    /**
     * Pairs each enum value with its config id. The ids 1 to 5 follow the enum's declaration
     * order, but lookups go by key, not by ordinal.
     */
    private fun getQuestionsIdMap(): HashMap<QuestionsType, Int> {
        val questionsIdMap = HashMap<QuestionsType, Int>()
        questionsIdMap[QuestionsType.QT_ACCUEIL] =
            MF_QUESTION_ID_ACCUEIL
        questionsIdMap[QuestionsType.QT_FORMATEUR] =
            MF_QUESTION_ID_FORMATEUR
        questionsIdMap[QuestionsType.QT_CONTENU] =
            MF_QUESTION_ID_CONTENU
        questionsIdMap[QuestionsType.QT_TOOLS] =
            MF_QUESTION_ID_TOOLS
        questionsIdMap[QuestionsType.QT_ACCOMPAGNEMENT] =
            MF_QUESTION_ID_ACCOMPAGNEMENT
        return questionsIdMap
    }

    /**
     * Converts each Int default with toString, so -1 is stored as "-1". Answers start from this
     * string, and it does not pass through the digit check their setters apply.
     */
    private fun getQuestionsDefaultValueMap(): HashMap<QuestionsType, String> {
        val questionsIdMap = HashMap<QuestionsType, String>()
        questionsIdMap[QuestionsType.QT_ACCUEIL] =
            MF_QUESTION_DEFAULT_VALUE_ACCUEIL.toString()
        questionsIdMap[QuestionsType.QT_FORMATEUR] =
            MF_QUESTION_DEFAULT_VALUE_FORMATEUR.toString()
        questionsIdMap[QuestionsType.QT_CONTENU] =
            MF_QUESTION_DEFAULT_VALUE_CONTENU.toString()
        questionsIdMap[QuestionsType.QT_TOOLS] =
            MF_QUESTION_DEFAULT_VALUE_TOOLS.toString()
        questionsIdMap[QuestionsType.QT_ACCOMPAGNEMENT] =
            MF_QUESTION_DEFAULT_VALUE_ACCOMPAGNEMENT.toString()
        return questionsIdMap
    }
}
