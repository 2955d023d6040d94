/*
 * Presents a four-level difficulty rating page. It builds the level captions from string
 * resources, hands them to a newly resolved view, and keeps the chosen level in step between the
 * view, a bound LiveData object and its own listeners. Selections reported by the view go through
 * onRatingDifficultySelected. That method maps the view index to a ModuleRateLevelType by skipping
 * MRT_NONE, stores it, optionally animates the background to the level's colour, and forwards the
 * index. Every caption and colour lookup needs the Context captured in initViewMvc, so initViewMvc
 * must run before bindData or any selection; destroy clears that Context.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_NONE
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_SATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_UNSATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_VERY_SATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_VERY_UNSATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserDifficultyRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DifficultyAbTStrategyResolver
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DifficultyPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.difficulty.DifficultyRatingPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

class DifficultyPageViewPresenter(
    private val mViewResolver: DifficultyAbTStrategyResolver,
    private val mIsReactiveBackground: Boolean = true
):
    BaseObservable<DifficultyPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserDifficultyRating>>, DifficultyPageEvents>,
    DifficultyPageEvents {

    private var mViewMvc: DifficultyRatingPageViewMvc? = null
    private var mLiveData: MutableLiveData<Data<UserDifficultyRating>>? = null

    /**
     * Holds the last level shown or chosen. MRT_NONE means no item is selected and maps to the
     * level0 background colour.
     */
    private var mSelectedItemType: ModuleRateLevelType = MRT_NONE

    /**
     * Maps ModuleRateLevelType ordinals to captions. setViewTexts refills it on every initViewMvc,
     * and destroy empties it.
     */
    private val mDifficultyTextResources: HashMap<Int, String?> = HashMap(4)

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
    ): DifficultyRatingPageViewMvc {
        // Unlike the comment and duration presenters, this one destroys the previous view and
        // resolves a new one on every call.
        mViewMvc?.destroy()
        mViewMvc = null

        // This must be set before setViewTexts, which reads mContext with a double-bang.
        mContext = layoutInflater.context

        setViewTexts()
        return mViewResolver.getViewMvc(layoutInflater, container).also {
            it.setTitle(mContext!!.getString(R.string.page_rating_difficulty_title))
            it.setTextLevelResources(mDifficultyTextResources)
            it.registerListener(this)

            // The page starts with no item selected, which also resets mSelectedItemType to
            // MRT_NONE and paints the neutral background when the background is reactive. mViewMvc
            // is assigned only after this line, so the new view is passed in explicitly.
            unselectItems(it)
            mViewMvc = it
        }
    }

    override fun destroy() {
        mViewMvc?.unregisterListener(this)
        mViewMvc?.destroy()
        mViewMvc = null
        mLiveData = null
        mContext = null
        mDifficultyTextResources.clear()
    }

    override fun bindData(data: MutableLiveData<Data<UserDifficultyRating>>) {
        mLiveData = data

        // The stored level selects the matching view item and becomes the current type. The
        // LiveData value and its inner data must be non-null.
        mSelectedItemType = data.value!!.data!!.mDifficultyLevel.also {
            setRatingLevel(it)
        }

        // Here the background is set at once, without the smooth transition used for user
        // selections.
        if (mIsReactiveBackground) {
            mViewMvc?.setBackgroundColor(this.getColorByLevel(mSelectedItemType))
        }
    }

    override fun onAttached(dataObject: Any?) {
        mViewMvc?.initialize()
    }

    override fun onDetached() {
        mViewMvc?.release()
    }

    /**
     * Valid only between initViewMvc and destroy. Every resource lookup in this class assumes it
     * is non-null.
     */
    private var mContext: Context? = null

    private fun setViewTexts() {
        mDifficultyTextResources.clear()
        mDifficultyTextResources.put(
            MRT_VERY_UNSATISFIED.ordinal,
            mContext!!.getString(R.string.page_rating_difficulty_level1)
        )
        mDifficultyTextResources.put(
            MRT_UNSATISFIED.ordinal,
            mContext!!.getString(R.string.page_rating_difficulty_level2)
        )
        mDifficultyTextResources.put(
            MRT_SATISFIED.ordinal,
            mContext!!.getString(R.string.page_rating_difficulty_level3)
        )
        mDifficultyTextResources.put(
            MRT_VERY_SATISFIED.ordinal,
            mContext!!.getString(R.string.page_rating_difficulty_level4)
        )
    }

    private fun setRatingLevel(ratingLevel: ModuleRateLevelType) {
        mSelectedItemType = ratingLevel
        // MRT_NONE has no item in the view, so it clears the selection instead of picking an
        // index.
        if (ratingLevel == MRT_NONE) {
            unselectItems(mViewMvc)
        } else {
            // view item indexes start after MRT_NONE
            mViewMvc?.setItemIndex(ratingLevel.ordinal - 1)
        }
    }

    /**
     * Any level other than the four named ones, including MRT_NONE, falls back to the level0
     * colour.
     */
    private fun getColorByLevel(level: ModuleRateLevelType): Int {
        return when (level) {
            MRT_VERY_UNSATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level1)
            MRT_UNSATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level2)
            MRT_SATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level3)
            MRT_VERY_SATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level4)
            else -> mContext!!.resources.getColor(R.color.viewpager_color_level0)
        }
    }

    private fun unselectItems(viewMvc: DifficultyRatingPageViewMvc?) {
        viewMvc?.resetItems()
        mSelectedItemType = MRT_NONE

        if (mIsReactiveBackground && viewMvc != null) {
            viewMvc.setBackgroundColor(getColorByLevel(MRT_NONE))
        }
    }

    override fun onRatingDifficultySelected(index: Int) {
        val old = mSelectedItemType
        // This reverses setRatingLevel's mapping: view index 0 becomes the entry after the first
        // enum value. index + 1 must stay within ModuleRateLevelType.values().
        mSelectedItemType = ModuleRateLevelType.values()[index + 1]

        if (mIsReactiveBackground) {
            // The animation runs from the previous level's colour to the new one, so old has to be
            // read before mSelectedItemType is replaced.
            mViewMvc?.setSmoothBackgroundColor(getColorByLevel(old), getColorByLevel(mSelectedItemType))
        }

        mLiveData?.let {
            // The level is written in place without setValue, so LiveData observers are not
            // notified. Before bindData runs, this step is skipped.
            it.value!!.data!!.mDifficultyLevel = mSelectedItemType
        }

        // Listeners receive the raw view index, not the enum, and only after the bound data has
        // been updated.
        for (listener in getListeners()) {
            listener.onRatingDifficultySelected(index)
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        mViewMvc?.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mViewMvc?.unregisterListener(this)
    }
}
