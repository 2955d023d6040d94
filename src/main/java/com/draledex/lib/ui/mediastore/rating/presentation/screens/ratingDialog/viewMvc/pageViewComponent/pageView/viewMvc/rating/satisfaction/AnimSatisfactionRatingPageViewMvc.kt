/*
 * Animated form of the satisfaction rating page: the four level buttons each carry a GIF
 * background, loaded with frozen animation. The frame each GIF shows when this object is built is
 * stored per level. The last selected button is kept so that initialize() and release() can resume
 * or stop its GIF, and resetButtonStatus() stops a button and rewinds it to the frame stored for
 * its level.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper
import com.studilib.R

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageButton

class AnimSatisfactionRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : SatisfactionRatingPageViewMvc(inflater, container, resourceIdList) {
    /**
     * Stays null until an item is selected; the null-safe calls below skip all work until then.
     */
    private var mSelectedGifImageButton: GifImageButton? = null
    override val mSelectedHeightSize = context.resources.getDimension(R.dimen.ic_rating_gif_selected_height).toInt()
    override val mDefaultHeightSize = context.resources.getDimension(R.dimen.ic_rating_gif_default_height).toInt()
    override val mSelectedWidthSize = context.resources.getDimension(R.dimen.ic_rating_gif_selected_width).toInt()
    override val mDefaultWidthSize = context.resources.getDimension(R.dimen.ic_rating_gif_default_width).toInt()
    /**
     * Read by the subclass initializers after the superclass constructor, so each level background
     * must already be a GifDrawable, or the cast throws ClassCastException.
     */
    private val mLevel1DefaultPosition =
        (this.mLevel1RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel2DefaultPosition =
        (this.mLevel2RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel3DefaultPosition =
        (this.mLevel3RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel4DefaultPosition =
        (this.mLevel4RatingImage.background as GifDrawable).currentFrameIndex

    /**
     * Needs at least four ids, in level order from 1 to 4; a shorter list throws
     * IndexOutOfBoundsException, and any extra ids are unused.
     */
    override fun initImageResources(resourceIdList: List<Int>) {
        mLevel1RatingImage.setBackgroundResource(resourceIdList[0])
        mLevel2RatingImage.setBackgroundResource(resourceIdList[1])
        mLevel3RatingImage.setBackgroundResource(resourceIdList[2])
        mLevel4RatingImage.setBackgroundResource(resourceIdList[3])

        mLevel1RatingImage.freezesAnimation = true
        mLevel2RatingImage.freezesAnimation = true
        mLevel3RatingImage.freezesAnimation = true
        mLevel4RatingImage.freezesAnimation = true
    }

    /**
     * super.selectItem() runs before the button is kept and its GIF started; an index outside
     * mImageButtonList throws.
     */
    override fun selectItem(index: Int) {
        super.selectItem(index)
        mSelectedGifImageButton = mImageButtonList[index] as GifImageButton
        ((mImageButtonList[index] as GifImageButton).background as GifDrawable).start()
    }

    /**
     * After the base initialization, restarts the GIF of the button selected last, if any.
     */
    override fun initialize() {
        super.initialize()
        mSelectedGifImageButton?.apply {
            (background as GifDrawable).start()
        }
    }

    /**
     * Only the remembered button is stopped, after the base release.
     */
    override fun release() {
        super.release()
        mSelectedGifImageButton?.apply {
            (background as GifDrawable).stop()
        }
    }

    /**
     * Stops the GIF and seeks to its level's stored frame, so an MRT_VERY_UNSATISFIED button goes
     * back to mLevel1DefaultPosition; MRT_NONE throws a RuntimeException.
     */
    override fun resetButtonStatus(button: GifImageButton) {
        super.resetButtonStatus(button)
        (button.background as GifDrawable).stop()

        val buttonPosition = when (getButtonLevel(button)) {
            DialogRatingHelper.ModuleRateLevelType.MRT_VERY_UNSATISFIED -> mLevel1DefaultPosition
            DialogRatingHelper.ModuleRateLevelType.MRT_UNSATISFIED -> mLevel2DefaultPosition
            DialogRatingHelper.ModuleRateLevelType.MRT_SATISFIED -> mLevel3DefaultPosition
            DialogRatingHelper.ModuleRateLevelType.MRT_VERY_SATISFIED -> mLevel4DefaultPosition
            DialogRatingHelper.ModuleRateLevelType.MRT_NONE -> throw RuntimeException("**** Error - resetButtonStatus() : Button level CAN'T BE: ${DialogRatingHelper.ModuleRateLevelType.MRT_NONE}")
        }
        (button.background as GifDrawable).seekToFrame(buttonPosition)
    }

    /**
     * Drops the kept button before super.destroy(), so this object no longer holds it.
     */
    override fun destroy() {
        mSelectedGifImageButton = null
        super.destroy()
    }
}
