/*
 * Animated form of the difficulty rating page, where each of the four level buttons shows a GIF
 * background instead of a still image. The GIFs load with frozen animation, the frame each one
 * shows when this object is built is kept per level, and selecting a button starts its GIF. The
 * last selected button is kept so that initialize() and release() can resume or stop its
 * animation. resetButtonStatus() stops a button and rewinds it to the frame stored for its level.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper
import com.studilib.R

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageButton

class AnimDifficultyRatingPageViewMvc(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : DifficultyRatingPageViewMvc(inflater, container, resourceIdList) {
    /**
     * Null until selectItem() runs, so initialize() and release() do nothing before the first
     * selection.
     */
    private var mSelectedGifImageButton: GifImageButton? = null
    override val mSelectedHeightSize = context.resources.getDimension(R.dimen.ic_rating_gif_selected_height).toInt()
    override val mDefaultHeightSize = context.resources.getDimension(R.dimen.ic_rating_gif_default_height).toInt()
    override val mSelectedWidthSize = context.resources.getDimension(R.dimen.ic_rating_gif_selected_width).toInt()
    override val mDefaultWidthSize = context.resources.getDimension(R.dimen.ic_rating_gif_default_width).toInt()
    /**
     * These run after the superclass constructor, so each level background must already be a
     * GifDrawable by then, or the cast throws ClassCastException.
     */
    private val mLevel1DefaultPosition = (this.mLevel1RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel2DefaultPosition = (mLevel2RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel3DefaultPosition = (mLevel3RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel4DefaultPosition = (mLevel4RatingImage.background as GifDrawable).currentFrameIndex

    /**
     * Entries 0 to 3 map to levels 1 to 4; a list with fewer than four entries throws
     * IndexOutOfBoundsException, and any extra entries are ignored.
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
     * The base selection runs first, then the chosen button is kept and its GIF is started; an
     * index outside mImageButtonList throws.
     */
    override fun selectItem(index: Int) {
        super.selectItem(index)
        mSelectedGifImageButton = mImageButtonList[index] as GifImageButton
        ((mImageButtonList[index] as GifImageButton).background as GifDrawable).start()
    }

    /**
     * Resumes the animation of the button that was selected last, if there is one.
     */
    override fun initialize() {
        super.initialize()
        mSelectedGifImageButton?.apply {
            (background as GifDrawable).start()
        }
    }

    /**
     * Stops only the remembered button's GIF; the other buttons are left as they are.
     */
    override fun release() {
        super.release()
        mSelectedGifImageButton?.apply {
            (background as GifDrawable).stop()
        }
    }

    /**
     * Stops the GIF, then seeks it to the frame stored for its level, so a button at MRT_SATISFIED
     * returns to mLevel3DefaultPosition; a button at MRT_NONE throws.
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
     * Clears the reference before the base teardown, so the button is no longer held by this
     * object.
     */
    override fun destroy() {
        mSelectedGifImageButton = null
        super.destroy()
    }
}
