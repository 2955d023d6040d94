/*
 * Pager adapter for the rating pages that decides what object each page is bound to. The comment
 * page gets a strategy built from the chosen levels, and every other page gets the shared live
 * rating data.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter

import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.CommentDynamicStrategy
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageViewPresenterFactory.RatingPageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter
import com.draledex.module_presentation_base.livedata.Data

/**
 * The rating pages; the comment page, when shown, gets the face that the levels chosen call for.
 */
class RatingViewPagerAdapterImpl(
    inflater: LayoutInflater,
    pageViewManager: PageViewManagerImpl<MutableLiveData<Data<RatingModule>>, RatingPageEvents>
) : ViewPagerAdapter<MutableLiveData<Data<RatingModule>>, RatingPageEvents>(inflater, pageViewManager) {

    override fun attachedDataObject(pageTypeId: Int, data: MutableLiveData<Data<RatingModule>>?): Any? {
        // This is null when the live data, its current value or its payload is missing. In that
        // case even the comment page receives data itself, which may be null.
        val rating = data?.value?.data
        return if (pageTypeId == RatingPageTypes.PT_COMMENT.id && rating != null) {
            // The strategy holds the levels as they are at this call, not the live data.
            CommentDynamicStrategy(rating.mSatisfactionLevel, rating.mDifficultyLevel)
        } else {
            data
        }
    }
}
