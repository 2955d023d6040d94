/*
 * Each answer has a fixed question id and a text value that its setter may validate.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

interface MonthlyFormAnswer {
    val id: Int
    var value: String
}
