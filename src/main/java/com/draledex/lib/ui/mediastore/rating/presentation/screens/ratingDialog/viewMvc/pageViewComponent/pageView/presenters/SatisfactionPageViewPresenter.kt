/*
 * Presents a rating page where the user picks one of four satisfaction levels, and keeps that
 * choice in sync with a shared LiveData holder. initViewMvc must run first: it stores the Context,
 * builds the level labels and gets the view from the resolver. bindData then shows the stored
 * level, and user taps come back through onRatingSatisfactionSelected. There, a level is written
 * into the LiveData's current value, marked as user-sourced, and forwarded to this presenter's own
 * listeners. When reactive background is on, the page color follows the selected level.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserSatisfactionRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.SatisfactionAbTStrategyResolver
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.SatisfactionPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction.SatisfactionRatingPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData
import com.studilib.R

class SatisfactionPageViewPresenter(
	private val mViewResolver : SatisfactionAbTStrategyResolver,
	private val mIsReactiveBackground: Boolean
) : BaseObservable<SatisfactionPageEvents>(), PageViewPresenter<MutableLiveData<Data<UserSatisfactionRating>>, SatisfactionPageEvents>, SatisfactionPageEvents {

		// --- attributes	---
		private var mContext: Context? = null
		/**
		 * Held so user selections can be written back into the bound value; null until bindData
		 * and after destroy.
		 */
		private var mLiveData: MutableLiveData<Data<UserSatisfactionRating>>? = null

		private var mViewMvc: SatisfactionRatingPageViewMvc? = null
		/**
		 * Mirrors the level shown in the view; MRT_NONE means nothing is selected.
		 */
		private var mSelectedItemType: ModuleRateLevelType  = ModuleRateLevelType.MRT_NONE

		// level ordinal -> level label
		private val mSatisfactionTextResources: HashMap<Int, String> = HashMap(4)

		/**
		 * Rebuilds the view from scratch, so calling it twice leaves only the newest view
		 * registered here.
		 */
		override fun initViewMvc(
			layoutInflater: LayoutInflater,
			container: ViewGroup
		): SatisfactionRatingPageViewMvc {

			mViewMvc?.destroy()
			mViewMvc = null

			// Must be set before setViewTexts and getColorByLevel, which both dereference it with
			// !!.
			mContext = layoutInflater.context

			setViewTexts()

			val viewMvc = mViewResolver.getViewMvc(layoutInflater, container)
			viewMvc.setTitle(mContext!!.getString(R.string.page_rating_satisfaction_title))

			viewMvc.setTextLevelResources(mSatisfactionTextResources)

			viewMvc.registerListener(this)

			// Clears any selection and applies the neutral color, so the page starts empty until
			// bindData supplies a level.
			unselectItems(viewMvc)

			mViewMvc = viewMvc

			return viewMvc
		}

		/**
		 * Unregisters before destroying the view, then drops the data holder, Context and labels
		 * so none outlive the page.
		 */
		override fun destroy() {
			mViewMvc?.unregisterListener(this)
			mViewMvc?.destroy()
			mViewMvc = null
			mLiveData = null
			mContext = null

			mSatisfactionTextResources.clear()
		}

		override fun bindData(data: MutableLiveData<Data<UserSatisfactionRating>>) {
			mLiveData = data

			// Both the LiveData value and its data must be non-null, or this throws.
			mSelectedItemType = data.value!!.data!!.mSatisfactionLevel

			setRatingLevel(mSelectedItemType)

			// getColorByLevel needs mContext here, so bindData must follow initViewMvc when
			// reactive background is on.
			if( mIsReactiveBackground ) {
				mViewMvc?.setBackgroundColor( getColorByLevel(mSelectedItemType)  )
			}
		}

		override fun onAttached(dataObject: Any?) {
			mViewMvc?.initialize()
		}

		override fun onDetached() {

			mViewMvc?.release()
		}

		/**
		 * Converts a level to a view index: the level after MRT_NONE becomes index 0, the inverse
		 * of the index + 1 mapping used for taps.
		 */
		private fun setRatingLevel(ratingLevel: ModuleRateLevelType){
			mSelectedItemType = ratingLevel

			if( mSelectedItemType == ModuleRateLevelType.MRT_NONE ){
				unselectItems(mViewMvc)
			} else {
				// item indices start after MRT_NONE
				mViewMvc?.setItemIndex(mSelectedItemType.ordinal - 1)
			}
		}

		private fun setViewTexts() {
			mSatisfactionTextResources.clear()

			mSatisfactionTextResources[ModuleRateLevelType.MRT_VERY_UNSATISFIED.ordinal] =
				mContext!!.getString(R.string.page_rating_satisfaction_level1)

			mSatisfactionTextResources[ModuleRateLevelType.MRT_UNSATISFIED.ordinal] =
				mContext!!.getString(R.string.page_rating_satisfaction_level2)

			mSatisfactionTextResources[ModuleRateLevelType.MRT_SATISFIED.ordinal] =
				mContext!!.getString(R.string.page_rating_satisfaction_level3)

			mSatisfactionTextResources[ModuleRateLevelType.MRT_VERY_SATISFIED.ordinal] =
				mContext!!.getString(R.string.page_rating_satisfaction_level4)

		}


		/**
		 * Any level outside the four rated ones, MRT_NONE included, falls back to the level0
		 * color.
		 */
		private fun getColorByLevel(level: ModuleRateLevelType): Int {

			return when( level ){
				ModuleRateLevelType.MRT_VERY_UNSATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level1)
				ModuleRateLevelType.MRT_UNSATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level2)
				ModuleRateLevelType.MRT_SATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level3)
				ModuleRateLevelType.MRT_VERY_SATISFIED -> mContext!!.resources.getColor(R.color.viewpager_color_level4)

				else -> mContext!!.resources.getColor(R.color.viewpager_color_level0)
			}

		}

		private fun unselectItems(viewMvc: SatisfactionRatingPageViewMvc?) {
			viewMvc?.resetItems()

			mSelectedItemType = ModuleRateLevelType.MRT_NONE

			if( mIsReactiveBackground && (viewMvc != null) ) {
				viewMvc.setBackgroundColor( getColorByLevel(ModuleRateLevelType.MRT_NONE)  )
			}
		}

		override fun onRatingSatisfactionSelected(index: Int) {
			// Captured before overwriting so the animation runs from the old color to the new one.
			val prevLevel = mSelectedItemType

			// item indices start after MRT_NONE
			mSelectedItemType = ModuleRateLevelType.values()[index + 1]

			if( mIsReactiveBackground ) {
				mViewMvc?.setSmoothBackgroundColor(
					getColorByLevel(prevLevel),
					getColorByLevel(mSelectedItemType)
				)
			}

			// Changes the current Data object's fields in place rather than setting a new value on
			// the LiveData.
			mLiveData?.let {
				it.value!!.source = SourceData.SD_USER
				it.value!!.data!!.mSatisfactionLevel = mSelectedItemType
			}

			// Runs after the LiveData update, so listeners reading it see the new level.
			for( listener in getListeners() ){
				listener.onRatingSatisfactionSelected(index)
			}
		}

    /**
     * Re-adds this presenter as the view's listener alongside the base registration.
     */
    override fun registerToObservables() {
        super.registerToObservables()
        mViewMvc?.registerListener(this)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        mViewMvc?.unregisterListener(this)
    }
}
