/*
 * Page data exposing the form's AccompagnementRating answer to its rating page.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingAccompagnement : MonthlyFormData {
    val accompagnementRating: AccompagnementRating
}
