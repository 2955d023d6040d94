/*
 * Rating page for the formateur criterion. It ties the base presenter's load and store steps to
 * formateurRating.level, provides the page's title and subtitle, and reports each rating change to
 * its listeners as onRatingFormateurSelected after the base presenter has updated the view and the
 * data.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingFormateur
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.FormateurPageEvents

/**
 * Presenter whose will be responsible of controlling an object of [RatingMonthlyFormViewMvc]
 * as [UserRatingFormateur].
 */
class RatingFormateurPageViewPresenter :
    BaseRatingMFormPageViewPresenter<UserRatingFormateur, FormateurPageEvents>() {

    /**
     * Writes into the object inside the LiveData. The base calls this only when data has been
     * bound, because mLiveData is set only by bindData.
     */
    override fun putLevelInData(data: UserRatingFormateur, levelType: MonthlyFormRateLevel) {
        data.formateurRating.level = levelType
    }

    /**
     * The base bindData reads this to restore a previously chosen rating when the page is shown
     * again.
     */
    override fun getLevelFromData(data: UserRatingFormateur): MonthlyFormRateLevel =
        data.formateurRating.level

    // ------------------------------------------------------------------------------------------
    // INTERNAL EVENTS
    // ------------------------------------------------------------------------------------------

    override fun onRatingValueChanged(value: Int) {
        // The order matters: the view and the data change first, and then each listener gets the
        // raw star value.
        super.onRatingValueChanged(value)
        listeners.forEach { it.onRatingFormateurSelected(value) }
    }

    // ------------------------------------------------------------------------------------------
    // GETTERS
    // ------------------------------------------------------------------------------------------

    override fun getSubtitleStr(): String =
        "Prise en compte du besoin des apprenants, expertise sur les sujets, etc."

    /**
     * The base presenter sets this on the view when initViewMvc builds it.
     */
    override fun getTitleStr(): String =
        "Evaluation des prestations des formateurs"

}
