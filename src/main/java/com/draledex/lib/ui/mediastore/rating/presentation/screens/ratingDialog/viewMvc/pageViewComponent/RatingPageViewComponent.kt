/*
 * Hosts the rating pages in a ViewPager2 and drives the paging. The adapter supplies the pages and
 * mListenerAdapter hears their events. A page-change callback swaps the next and done buttons and
 * tells the listeners which kind of page came into view.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter.RatingViewPagerAdapterImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageViewPresenterFactory.RatingPageTypes
import com.draledex.module_presentation_base.components.pageViewComponent.component.BasePageViewComponent
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

/**
 * The pager of the rating dialog: choosing a satisfaction or a difficulty level moves on to the
 * next page, "next" does so on the other pages, and "done" on the last one sends the rating.
 */
class RatingPageViewComponent(
    inflater: LayoutInflater,
    container: ViewGroup?,
    adapter: RatingViewPagerAdapterImpl
) : BasePageViewComponent<MutableLiveData<Data<RatingModule>>, RatingPageEvents, RatingPageTypes, RatingPageViewComponent.RatingListener>(adapter) {

    interface RatingListener : BasePageViewComponent.Listener {
        fun onSatisfactionScrolled()
        fun onDifficultyScrolled()
        fun onDurationScrolled()
        fun onCommentScrolled()
    }

    /**
     * Declared by the base component and assigned in init from the inflated layout.
     */
    override val mPager: ViewPager2

    /**
     * Only the two level choices move the pager on. Duration and comment edits are ignored here,
     * so typing or sliding never changes the page.
     */
    override val mListenerAdapter = object : RatingPageEvents {
        override fun onRatingSatisfactionSelected(index: Int) = goToNextPage()
        override fun onRatingDifficultySelected(index: Int) = goToNextPage()
        override fun onDurationValueChanged(hours: Int, minutes: Int) {}
        override fun onCommentTextChanged(comment: String) {}
    }

    init {
        // Inflated without attaching to container (attachToRoot is false), so the pager's parent
        // adds it.
        setRootView(inflater.inflate(R.layout.rating_pager, container, false))
        mPager = findViewById(R.id.rating_pager)
        val next = findViewById<View>(R.id.rating_next_button)
        val done = findViewById<View>(R.id.rating_done_button)
        next.setOnClickListener { goToNextPage() }
        // Done calls onTerminateClicked, which comes from the base Listener, not from
        // RatingListener.
        done.setOnClickListener { listeners.forEach { it.onTerminateClicked() } }
        mPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Example: with four pages, position 3 is the last one, so next hides and done
                // shows. On positions 0 to 2 it is the other way round.
                val last = position == adapter.itemCount - 1
                next.visibility = if (last) View.GONE else View.VISIBLE
                done.visibility = if (last) View.VISIBLE else View.GONE
                listeners.forEach {
                    // The switch is on the adapter's view type id at that position, not on the
                    // position itself, so reordering the pages still fires the right callback. A
                    // type id that matches none of the four branches notifies nothing.
                    when (adapter.getItemViewType(position)) {
                        RatingPageTypes.PT_SATISFACTION.id -> it.onSatisfactionScrolled()
                        RatingPageTypes.PT_DIFFICULTY.id -> it.onDifficultyScrolled()
                        RatingPageTypes.PT_TIME_SPENT.id -> it.onDurationScrolled()
                        RatingPageTypes.PT_COMMENT.id -> it.onCommentScrolled()
                    }
                }
            }
        })
    }

    /**
     * Lets callers pass an array where the base initialize takes varargs. The spread keeps the
     * elements in the array's order.
     */
    fun initialize(pages: Array<RatingPageTypes>) = initialize(*pages)
}
