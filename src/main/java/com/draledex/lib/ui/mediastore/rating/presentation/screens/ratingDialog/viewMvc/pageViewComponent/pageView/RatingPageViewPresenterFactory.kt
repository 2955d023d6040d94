/*
 * Builds the presenter for each page of the rating dialog from a numeric page type id. The ids
 * come from the RatingPageTypes enum, whose size is also reported as the type count. Each branch
 * pairs a page presenter with its matching strategy resolver, built from the shared
 * RatingUiConfig. Callers must pass ids from 0 until getTypeCount(), and any other id throws.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.CommentPageViewPresenter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.DifficultyPageViewPresenter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.DurationPageViewPresenter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters.SatisfactionPageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenterFactory
import com.draledex.module_presentation_base.livedata.Data

class RatingPageViewPresenterFactory(
    private val mRatingUiConfig: RatingUiConfig
): PageViewPresenterFactory<MutableLiveData<Data<RatingModule>>, RatingPageEvents> {

    /**
     * Returns 4, one per RatingPageTypes constant, so the valid ids are 0 through 3.
     */
    override fun getTypeCount(): Int {
        return RatingPageTypes.values().size
    }

    override fun createPageViewPresenter(
        pageTypeId: Int
    ): PageViewPresenter<MutableLiveData<Data<RatingModule>>, RatingPageEvents> {
        // Ids are enum ordinals: 0 is satisfaction, 1 is difficulty, 2 is time spent and 3 is
        // comment. Adding a page type needs both a new constant and a new branch here.
        return when (pageTypeId) {
            // The satisfaction and difficulty presenters also get the coloredBackground flag,
            // while the duration and comment presenters take only their resolver.
            RatingPageTypes.PT_SATISFACTION.getId() -> {SatisfactionPageViewPresenter(
                SatisfactionAbTStrategyResolver(mRatingUiConfig),
                mRatingUiConfig.coloredBackground
            )
            }

            RatingPageTypes.PT_DIFFICULTY.getId() -> {
                DifficultyPageViewPresenter(
                    DifficultyAbTStrategyResolver(mRatingUiConfig),
                    mRatingUiConfig.coloredBackground
                )
            }

            RatingPageTypes.PT_TIME_SPENT.getId() -> {
                DurationPageViewPresenter(DurationAbTStrategyResolver(mRatingUiConfig))
            }

            RatingPageTypes.PT_COMMENT.getId() -> {
                CommentPageViewPresenter(CommentAbTStrategyResolver(mRatingUiConfig))
            }

            else -> {
                // An id with no matching constant, such as 4 or -1, reaches this branch instead of
                // returning a presenter.
                throw RuntimeException ("PageViewPresenterFactory - createPageViewPresenter() " +
                        "- Error! Unknown pageType: $pageTypeId")
            }
        } as PageViewPresenter<MutableLiveData<Data<RatingModule>>, RatingPageEvents>
    }

    /**
     * Each getId returns its ordinal, so reordering or inserting constants changes the ids that
     * the factory and its callers rely on.
     */
    enum class RatingPageTypes: PageTypes {
        PT_SATISFACTION {
            override fun getId(): Int {
                return  this.ordinal
            }
        },
        PT_DIFFICULTY {
            override fun getId(): Int {
                return  this.ordinal
            }
        },
        PT_TIME_SPENT {
            override fun getId(): Int {
                return  this.ordinal
            }
        },
        PT_COMMENT {
            override fun getId(): Int {
                return  this.ordinal
            }
        }
    }
}
