/*
 * Page data exposing the form's ContenuRating answer to its rating page.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingContenu : MonthlyFormData {
    val contenuRating: ContenuRating
}
