/*
 * One monthly form: its id, version, source info and answers.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

class MonthlyForm(
    val id: Int,
    val version: Int,
    val sourceInfo: MonthlyFormSource,
    val answers: MonthlyFormAnswers
)
