/*
 * Groups one answer object per question, five in all, so a filled form travels as one value; as a
 * plain class, it compares by reference.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

class MonthlyFormAnswers(val accueilAnswer: AccueilAnswer
                         , val contenuAnswer: ContenuAnswer
                         , val formateurAnswer: FormateurAnswer
                         , val toolsAnswer: ToolsAnswer
                         , val accompagnementAnswer: AccompagnementAnswer)
