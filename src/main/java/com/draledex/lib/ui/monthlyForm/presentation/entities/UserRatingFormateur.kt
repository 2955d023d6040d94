/*
 * Page data exposing the form's FormateurRating answer to its rating page.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingFormateur : MonthlyFormData {
    val formateurRating: FormateurRating
}
