/*
 * Rating page for the accompagnement criterion. The base presenter builds the view, shows the
 * stars and stores the level. This subclass supplies the title and subtitle the base sets on the
 * view, maps the level to and from data.accompagnementRating, and reports each new rating to its
 * listeners as onRatingAccompagnementSelected.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingAccompagnement
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccompagnementPageEvents

/**
 * Presenter whose will be responsible of controlling an object of [RatingMonthlyFormViewMvc]
 * as [UserRatingAccompagnement].
 */
class RatingAccompagnementPageViewPresenter :
    BaseRatingMFormPageViewPresenter<UserRatingAccompagnement, AccompagnementPageEvents>() {

    /**
     * The level is written into the object already held by the LiveData, in place. No new value is
     * posted, so LiveData observers are not notified by this write.
     */
    override fun putLevelInData(data: UserRatingAccompagnement, levelType: MonthlyFormRateLevel) {
        data.accompagnementRating.level = levelType
    }

    /**
     * The base bindData reads this to set the star count and the level text when data is bound.
     */
    override fun getLevelFromData(data: UserRatingAccompagnement): MonthlyFormRateLevel =
        data.accompagnementRating.level

    // ------------------------------------------------------------------------------------------
    // INTERNAL EVENTS
    // ------------------------------------------------------------------------------------------

    override fun onRatingValueChanged(value: Int) {
        // super runs first, so the view text and the stored level are updated before listeners
        // hear about the change. Listeners receive the raw int, not the mapped level.
        super.onRatingValueChanged(value)
        listeners.forEach { it.onRatingAccompagnementSelected(value) }
    }

    // ------------------------------------------------------------------------------------------
    // GETTERS
    // ------------------------------------------------------------------------------------------

    override fun getSubtitleStr(): String =
        "Accompagnement pédagogique, assistance, aide à la recherche de stage/emploi," +
                " mise en relation et rencontre avec les entreprises, etc."

    /**
     * The base presenter reads this once, when bindViewMvc sets the view's title.
     */
    override fun getTitleStr(): String =
        "Evaluation de l'accompagnement durant la formation"

}
