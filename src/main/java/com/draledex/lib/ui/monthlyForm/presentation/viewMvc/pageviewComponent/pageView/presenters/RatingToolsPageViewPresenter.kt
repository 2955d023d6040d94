/*
 * Specializes the base rating-page presenter for the tools question. It stores the chosen level
 * in, and reads it from, the toolsRating part of UserRatingTools, and supplies a fixed French
 * title and subtitle.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserRatingTools
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ToolsPageEvents

class RatingToolsPageViewPresenter : BaseRatingMFormPageViewPresenter<UserRatingTools, ToolsPageEvents>() {
    override fun putLevelInData(data: UserRatingTools, levelType: MonthlyFormRateLevel) {
        data.toolsRating.level = levelType
    }

    override fun getLevelFromData(data: UserRatingTools): MonthlyFormRateLevel = data.toolsRating.level

    override fun getSubtitleStr(): String
        = "Salles de cours virtuelles, équipements ou interfaces informatiques, etc."
    override fun getTitleStr(): String
        = "Evaluation des moyens matériels mis à disposition"

    /**
     * Runs the base handling first, then passes the raw integer to every listener through
     * onRatingToolsSelected.
     */
    override fun onRatingValueChanged(value: Int) {
        super.onRatingValueChanged(value)
        listeners.forEach {
            it.onRatingToolsSelected(value)
        }
    }
}
