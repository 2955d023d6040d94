/*
 * Translates rating data between the domain layer and the rating screens: a user's rating goes
 * both ways, while the screens' configuration and the global rating go only toward the screens.
 * Only the user rating is rebuilt for the domain, and the caller supplies the promotion and
 * resource version ids for it.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.Companion.getModuleRateTypeFromInt
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities.GlobalRatingModule

/**
 * Converts the domain rating entities to those of the screens and back; levels travel as their
 * ordinals.
 */
class RatingMapper {

    /**
     * Hours, minutes and comment pass unchanged. The two stored level ints become level types
     * through getModuleRateTypeFromInt.
     */
    fun transform(rating: DomainUserRating) = UserRatingModule(
        rating.mHoursSpent,
        rating.mMinutesSpent,
        getModuleRateTypeFromInt(rating.mDifficultyLevel),
        getModuleRateTypeFromInt(rating.mSatisfactionLevel),
        rating.mComment
    )

    /**
     * The arguments are positional, so their order must follow RatingUiConfig's constructor, with
     * the satisfaction pack before the difficulty pack.
     */
    fun transform(config: DomainRatingUiConfig) = RatingUiConfig(
        config.satisfactionIconsPackIndex,
        config.difficultyIconsPackIndex,
        config.coloredBackground,
        config.animateLastPage,
        config.enableSliderDuration,
        config.maxHoursDurationInHour
    )

    fun transform(rating: DomainGlobalRating) = GlobalRatingModule(rating.mUserRating, rating.mAverageRating)

    /**
     * The screen entity carries no ids, so the caller must pass them. Levels go back as enum
     * ordinals, so reordering the level enum's constants would change the stored numbers.
     */
    fun transform(promotionId: Int, resourceVersionId: Int, rating: UserRatingModule) = DomainUserRating(
        promotionId,
        resourceVersionId,
        rating.mHoursSpent,
        rating.mMinutesSpent,
        rating.mDifficultyLevel.ordinal,
        rating.mSatisfactionLevel.ordinal,
        rating.mComment
    )
}
