package com.draledex.lib.ui.mediastore.rating.datasource.mappers

import com.draledex.lib.ui.mediastore.rating.datasource.entities.GlobalRatingModuleSchema
import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating

/**
 * Converts the rating schemas the server reads and writes to and from their domain entities.
 */
class DataSourceRatingMapper {

    /** A value the server left out (-1) is "not rated yet": 0 for a duration or a level. */
    fun transformRating(schema: UserRatingSchema) = DomainUserRating(
        mPromotionId = schema.mPromotionId,
        mResourceVersionId = schema.mResourceVersionId,
        mHoursSpent = schema.mHoursSpent.coerceAtLeast(0),
        mMinutesSpent = schema.mMinutesSpent.coerceAtLeast(0),
        mDifficultyLevel = schema.mDifficultyLevel.coerceAtLeast(0),
        mSatisfactionLevel = schema.mSatisfactionLevel.coerceAtLeast(0),
        mComment = schema.mComment
    )

    fun transformRating(rating: DomainUserRating) = UserRatingSchema(
        rating.mPromotionId,
        rating.mResourceVersionId,
        rating.mHoursSpent,
        rating.mMinutesSpent,
        rating.mSatisfactionLevel,
        rating.mDifficultyLevel,
        rating.mComment
    )

    fun transformRating(schema: GlobalRatingModuleSchema) =
        DomainGlobalRating(schema.mUserRating, schema.mAverageRating, schema.mRatingCount)
}
