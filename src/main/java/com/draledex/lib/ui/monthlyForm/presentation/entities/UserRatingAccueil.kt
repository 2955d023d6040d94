/*
 * Page data exposing the form's AccueilRating answer to its rating page.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingAccueil : MonthlyFormData {
    val accueilRating: AccueilRating
}
