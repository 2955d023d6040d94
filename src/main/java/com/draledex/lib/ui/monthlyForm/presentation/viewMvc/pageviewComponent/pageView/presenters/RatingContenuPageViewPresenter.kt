/*
 * Rating page for the contenu criterion. The base presenter handles the view and storage. This
 * subclass maps the level to contenuRating, supplies its title and subtitle, and reports each
 * rating change to listeners as onRatingContenuSelected.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingContenu
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ContenuPageEvents

/**
 * Presenter whose will be responsible of controlling an object of [RatingMonthlyFormViewMvc]
 * as [UserRatingContenu].
 */
class RatingContenuPageViewPresenter : BaseRatingMFormPageViewPresenter<UserRatingContenu, ContenuPageEvents>() {

    /**
     * The base handler runs first to refresh the level text and helper and to store the level.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        // Listeners get the same raw value the view reported, with no conversion to a level.
        listeners.forEach { it.onRatingContenuSelected(value) }
    }

    /**
     * The change is written straight into the bound data object and nothing is posted to the
     * LiveData.
     */
    override fun putLevelInData(data: UserRatingContenu, levelType: MonthlyFormRateLevel) {
        data.contenuRating.level = levelType
    }

    /**
     * This is read only by the base bindData, when data is bound.
     */
    override fun getLevelFromData(data: UserRatingContenu): MonthlyFormRateLevel =
        data.contenuRating.level

    // ------------------------------------------------------------------------------------------
    // GETTERS
    // ------------------------------------------------------------------------------------------

    override fun getSubtitleStr(): String =
        "Programme, supports pédagogiques, organisation des modules, alternance théorie/pratique, etc."

    /**
     * The base presenter sets this on the view in bindViewMvc.
     */
    override fun getTitleStr(): String =
        "Evaluation du contenu de formation"
}
