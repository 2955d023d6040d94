/*
 * Page data exposing the form's ToolsRating answer to its rating page.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingTools : MonthlyFormData {
    val toolsRating: ToolsRating
}
