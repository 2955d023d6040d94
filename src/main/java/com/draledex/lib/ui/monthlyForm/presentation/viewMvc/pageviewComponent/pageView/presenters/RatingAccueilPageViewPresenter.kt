/*
 * Rating page for the accueil criterion. It plugs the accueilRating level into the base
 * presenter's load and store steps, gives the page's title and subtitle, and reports each changed
 * rating to its listeners as onRatingAccueilSelected.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingAccueil
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccueilPageEvents

/**
 * Presenter whose will be responsible of controlling an object of [RatingMonthlyFormViewMvc]
 * as [UserRatingAccueil].
 */
class RatingAccueilPageViewPresenter : BaseRatingMFormPageViewPresenter<UserRatingAccueil, AccueilPageEvents>() {

    /**
     * The base bindData uses this level's ordinal to set the stars and to choose whether the level
     * text or the helper is shown.
     */
    override fun getLevelFromData(data: UserRatingAccueil): MonthlyFormRateLevel
        = data.accueilRating.level

    /**
     * Mutates the bound data in place; the LiveData itself is not re-posted.
     */
    override fun putLevelInData(data: UserRatingAccueil, levelType: MonthlyFormRateLevel) {
        data.accueilRating.level = levelType
    }

    // ------------------------------------------------------------------------------------------
    // INTERNAL EVENTS
    // ------------------------------------------------------------------------------------------

    override fun onRatingValueChanged(value: Int) {
        // The base handler updates the view and stores the level before listeners are told, so a
        // listener that reads the data sees the new level.
        super.onRatingValueChanged(value)
        listeners.forEach { it.onRatingAccueilSelected(value) }
    }

    // ------------------------------------------------------------------------------------------
    // GETTERS
    // ------------------------------------------------------------------------------------------

    override fun getSubtitleStr(): String
        = "Entretiens, réunions, positionnement, etc."

    /**
     * This title and the subtitle above are set once, when the view is built, and are not
     * refreshed later.
     */
    override fun getTitleStr(): String
        = "Evaluation de l'accueil"

}
