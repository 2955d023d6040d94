/*
 * Base view for the satisfaction and difficulty pages. It inflates a layout with a title, four GIF
 * buttons and a level label, and it marks the chosen button by resizing it from the default to the
 * selected dimensions. A tap goes through selectItem, which shows the choice and then lets each
 * subclass route the index to its own listener method. setItemIndex shows a choice without telling
 * anyone. The lifecycle calls end or cancel any background colour animation that is running.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.RatingPageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R
import pl.droidsonroids.gif.GifImageButton

/**
 * A page of four level buttons (satisfaction or difficulty): the chosen one grows and its label
 * shows under the row. A tap chooses a level and tells the listeners.
 */
abstract class LevelRatingPageViewMvc<L : PageEvents>(
    inflater: LayoutInflater,
    container: ViewGroup?,
    resourceIdList: List<Int>
) : BaseObservableViewMvc<L>(), RatingPageViewMvc<L> {

    protected val mLevel1RatingImage: GifImageButton
    protected val mLevel2RatingImage: GifImageButton
    protected val mLevel3RatingImage: GifImageButton
    protected val mLevel4RatingImage: GifImageButton
    /**
     * A button's position in this list is the index reported to listeners, 0 for the first level
     * button.
     */
    protected val mImageButtonList: List<ImageButton>

    /**
     * These are getters, not stored values: each read asks the resources again, and subclasses may
     * override the sizes.
     */
    protected open val mSelectedHeightSize: Int get() = dimension(R.dimen.ic_rating_gif_selected_height)
    protected open val mDefaultHeightSize: Int get() = dimension(R.dimen.ic_rating_gif_default_height)
    protected open val mSelectedWidthSize: Int get() = dimension(R.dimen.ic_rating_gif_selected_width)
    protected open val mDefaultWidthSize: Int get() = dimension(R.dimen.ic_rating_gif_default_width)

    private val mTitleTextView: TextView
    private val mLevelTextView: TextView
    /**
     * Keyed by level ordinal, which is the button index plus one. A missing key shows an empty
     * label.
     */
    private val mTextLevels = HashMap<Int, String?>()
    /**
     * Null until the first smooth colour change.
     */
    private var mBackgroundAnimator: ValueAnimator? = null

    init {
        setRootView(inflater.inflate(R.layout.rating_level_pageview, container, false))
        mTitleTextView = findViewById(R.id.rating_level_title)
        mLevelTextView = findViewById(R.id.rating_level_text)
        mLevel1RatingImage = findViewById(R.id.rating_level_1)
        mLevel2RatingImage = findViewById(R.id.rating_level_2)
        mLevel3RatingImage = findViewById(R.id.rating_level_3)
        mLevel4RatingImage = findViewById(R.id.rating_level_4)
        mImageButtonList = listOf(mLevel1RatingImage, mLevel2RatingImage, mLevel3RatingImage, mLevel4RatingImage)
        // This runs during the base class constructor, before any subclass property is
        // initialised, so an override of initImageResources must not rely on its own class's
        // fields.
        initImageResources(resourceIdList)
        mImageButtonList.forEachIndexed { index, button -> button.setOnClickListener { selectItem(index) } }
    }

    /**
     * Converts a dimension resource to whole pixels for the current display.
     */
    private fun dimension(id: Int) = context.resources.getDimensionPixelSize(id)

    /** Shows the level pictures, in level order. */
    open fun initImageResources(resourceIdList: List<Int>) {
        // resourceIdList needs at least four entries, one per button in level order. A shorter
        // list throws IndexOutOfBoundsException, and any extra entries are ignored.
        mImageButtonList.forEachIndexed { index, button -> button.setImageResource(resourceIdList[index]) }
    }

    /** Tells a listener that the level at [index] was chosen. */
    protected abstract fun notifySelected(listener: L, index: Int)

    open fun selectItem(index: Int) {
        // The choice is shown before anyone is notified, so listeners see the page already
        // updated.
        setItemIndex(index)
        for (listener in listeners) notifySelected(listener, index)
    }

    /** Shows the level at [index] as chosen, without telling the listeners. */
    fun setItemIndex(index: Int) {
        // The identity check shrinks every other button back to its default size. index must be
        // between 0 and 3, or the list lookup throws.
        mImageButtonList.forEach { if (it !== mImageButtonList[index]) resetButtonStatus(it as GifImageButton) }
        mImageButtonList[index].apply {
            isSelected = true
            // Reassigning layoutParams, rather than only changing its fields, is what makes the
            // view request a new layout.
            layoutParams = layoutParams.apply { width = mSelectedWidthSize; height = mSelectedHeightSize }
        }
        // Example: index 2 reads the label stored under key 3. If there is no such key, the label
        // is cleared.
        mLevelTextView.text = mTextLevels[index + 1] ?: ""
    }

    fun resetItems() {
        // The cast holds because all four buttons are GifImageButton fields.
        mImageButtonList.forEach { resetButtonStatus(it as GifImageButton) }
        mLevelTextView.text = ""
    }

    open fun resetButtonStatus(button: GifImageButton) {
        button.isSelected = false
        button.layoutParams = button.layoutParams.apply { width = mDefaultWidthSize; height = mDefaultHeightSize }
    }

    /**
     * Example: the third button (index 2) maps to values()[3], because the +1 skips the enum's
     * first constant. The fourth button needs at least five constants. A button not in the list
     * gives indexOf -1 and so values()[0].
     */
    fun getButtonLevel(button: GifImageButton): ModuleRateLevelType =
        ModuleRateLevelType.values()[mImageButtonList.indexOf(button) + 1]

    fun setTitle(title: String) {
        mTitleTextView.text = title
    }

    /** The label of each level, by level ordinal. */
    fun setTextLevelResources(textLevels: Map<Int, String?>) {
        // Replaces the labels rather than merging them: levels missing from the new map lose their
        // label. A label already on screen is not refreshed until the next setItemIndex.
        mTextLevels.clear()
        mTextLevels.putAll(textLevels)
    }

    fun setBackgroundColor(color: Int) {
        // Cancelling first stops a running animation from overwriting this colour on its next
        // frame.
        mBackgroundAnimator?.cancel()
        rootView.setBackgroundColor(color)
    }

    fun setSmoothBackgroundColor(from: Int, to: Int) {
        mBackgroundAnimator?.cancel()
        // Each call starts from the from colour it is given, not from the current background.
        // ofArgb blends the two colours channel by channel.
        mBackgroundAnimator = ValueAnimator.ofArgb(from, to).apply {
            addUpdateListener { rootView.setBackgroundColor(it.animatedValue as Int) }
            start()
        }
    }

    open fun initialize() {}

    open fun release() {
        // end() jumps the animation to its final frame, so the page keeps the target colour. The
        // animator itself is kept.
        mBackgroundAnimator?.end()
    }

    open fun destroy() {
        // cancel() stops the animation where it is. Dropping the reference releases the update
        // listener's hold on rootView.
        mBackgroundAnimator?.cancel()
        mBackgroundAnimator = null
    }
}
