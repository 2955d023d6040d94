/*
 * Holds the fixed form id and version, one numeric id per question and one default answer per
 * question. MonthlyFormRulesImpl reads these into its lookup maps.
 */
package com.draledex.lib.ui.monthlyForm.domain

class MonthlyFormConfig {

    companion object {
        const val MONTHLY_FORM_ID = 1
        const val MONTHLY_FORM_VERSION = 1
        const val MF_QUESTION_ID_ACCUEIL = 1
        const val MF_QUESTION_ID_FORMATEUR = 2
        const val MF_QUESTION_ID_CONTENU = 3
        const val MF_QUESTION_ID_TOOLS = 4
        const val MF_QUESTION_ID_ACCOMPAGNEMENT = 5
        /**
         * Every default is -1, which the rules turn into the string "-1" that each answer holds
         * until it is set.
         */
        const val MF_QUESTION_DEFAULT_VALUE_ACCUEIL = -1
        const val MF_QUESTION_DEFAULT_VALUE_FORMATEUR = -1
        const val MF_QUESTION_DEFAULT_VALUE_CONTENU = -1
        const val MF_QUESTION_DEFAULT_VALUE_TOOLS = -1
        const val MF_QUESTION_DEFAULT_VALUE_ACCOMPAGNEMENT = -1
    }
}
