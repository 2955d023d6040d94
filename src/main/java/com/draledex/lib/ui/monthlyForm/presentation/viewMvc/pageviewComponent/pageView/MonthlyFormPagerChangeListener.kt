/*
 * Drives the previous, next and send buttons and the tab layout from ViewPager2 scroll callbacks.
 * The adapter helper classifies positions as the first item, the first question, the last question
 * or the last item. While a swipe is in progress, alpha fades follow the scroll offset. When the
 * pager is at rest, each control is simply shown or hidden. A pager with only one item always
 * shows just the send button.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapterHelper
import com.draledex.module_presentation_base.extensions.VisibilityHelper

class MonthlyFormPagerChangeListener(
    private val adapterHelper:MonthlyFormViewPagerAdapterHelper,
    private val previousButton: View,
    private val nextButton:View,
    private val sendButton:View,
    private val tabLayout:TabLayout
) : ViewPager2.OnPageChangeCallback() {


    /**
     * position is the page on the left or top of the visible pair, and positionOffset is how far
     * the pager has moved toward position + 1.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)

        // With a single item there is no navigation, so only send is shown. The early return skips
        // every state below.
        if(adapterHelper.getItemCount() == 1) {
            VisibilityHelper.invisible(nextButton)
            VisibilityHelper.invisible(previousButton)
            VisibilityHelper.visible(sendButton)
            VisibilityHelper.invisible(tabLayout)

            return
        }

        // An offset strictly between 0 and 1 means the pager is between two pages. The last-item
        // checks use position + 1 because that is the page being moved toward. If the last item is
        // at index 6 and the pager sits between 5 and 6, position is 5 and stateLastItem runs.
        if (positionOffset > 0 && positionOffset < 1) {
            // These four checks are independent ifs, so several can apply in one callback. When
            // they touch the same view, the later call's setting wins.
            if (adapterHelper.isFirstItem(position)){
                stateFirstItem(positionOffset = positionOffset)
            }

            if (adapterHelper.isFirstQuestionItem(position)) {
                stateFirstQuestionItem(positionOffset = positionOffset)
            }

            if(adapterHelper.isLastQuestionItem(position+1)){
                stateLastQuestionItem(positionOffset = positionOffset)
            }

            if(adapterHelper.isLastItem(position+1)){
                stateLastItem(positionOffset = positionOffset)
            }
        }
        else {
            // At rest the offset is 0, and only the first matching branch of this chain applies.
            // These at-rest states change visibility but not alpha, so each view keeps the alpha
            // left by the last fade.
            if (adapterHelper.isFirstItem(position)) {
                stateBtnFirstQuestion()
            }
            else if (adapterHelper.isFirstQuestionItem(position)) {
                stateBtnFirstQuestionItem()
            }
            else if (adapterHelper.isLastQuestionItem(position)) {
                stateBtnLastQuestionItem()
            }

            else if(adapterHelper.isLastItem(position)){
               stateBtnThanks()
            }
            else {
                stateBtnNormaly()
            }

        }
    }


    private fun stateFirstItem(positionOffset: Float) {
        VisibilityHelper.invisible(previousButton)
        VisibilityHelper.invisible(sendButton)
        VisibilityHelper.visible(nextButton)

        // The next button fades in as the pager leaves the first item: an offset of 0.25 gives an
        // alpha of 0.25.
        nextButton.alpha = positionOffset
    }

    private fun stateFirstQuestionItem(positionOffset: Float) {
        VisibilityHelper.visible(previousButton)
        VisibilityHelper.invisible(sendButton)

        // The previous button fades in with the offset as the pager moves past the first question.
        previousButton.alpha = positionOffset
    }

    private fun stateLastQuestionItem(positionOffset: Float) {
        VisibilityHelper.visible(nextButton)
        VisibilityHelper.visible(sendButton)

        // The next and send buttons crossfade: an offset of 0.3 gives next an alpha of 0.7 and
        // send an alpha of 0.3.
        nextButton.alpha = 1 - positionOffset
        sendButton.alpha = positionOffset
    }

    private fun stateLastItem(positionOffset: Float) {
        VisibilityHelper.visible(tabLayout)
        VisibilityHelper.visible(previousButton)
        VisibilityHelper.visible(sendButton)

        // These three fade out while the pager approaches the last item: an offset of 0.8 leaves
        // each at an alpha of 0.2.
        sendButton.alpha = 1 - positionOffset
        tabLayout.alpha = 1 - positionOffset
        previousButton.alpha = 1 - positionOffset
    }


    /**
     * Used at rest on the first item. It hides all three buttons and leaves the tab layout as it
     * was.
     */
    private fun stateBtnFirstQuestion() {
        VisibilityHelper.invisible(previousButton)
        VisibilityHelper.invisible(nextButton)
        VisibilityHelper.invisible(sendButton)
    }

    /**
     * Only previous and send are hidden here. The next button and the tab layout keep their
     * earlier state.
     */
    private fun stateBtnFirstQuestionItem(){
        VisibilityHelper.invisible(previousButton)
        VisibilityHelper.invisible(sendButton)

    }

    private fun stateBtnLastQuestionItem() {
        VisibilityHelper.invisible(nextButton)
        VisibilityHelper.visible(sendButton)
    }

    /**
     * On the last item every control, including the tabs, is hidden.
     */
    private fun stateBtnThanks(){
        VisibilityHelper.invisible(tabLayout)
        VisibilityHelper.invisible(nextButton)
        VisibilityHelper.invisible(previousButton)
        VisibilityHelper.invisible(sendButton)
    }

    /**
     * On any page not classified above, navigation and tabs are shown and send stays hidden.
     */
    private fun stateBtnNormaly(){
        VisibilityHelper.visible(nextButton)
        VisibilityHelper.visible(previousButton)
        VisibilityHelper.visible(tabLayout)
        VisibilityHelper.invisible(sendButton)
    }
}
