/*
 * Stacks the view levels on top of each other in portrait. A RelativeLayout is added to the parent
 * at construction, and each level gets a full-size RelativeLayout child. getSizeViewTypeByIndex
 * marks only the last level LARGE. onContainerChanged shows that level and makes every other one
 * INVISIBLE, so only the top level is seen. getViewConfig uses single-column lists for categories
 * and sub-categories, and cards for courses, with two columns on tablets.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider

class PortraitElephormViewManager(
    context: Context, parentContainer: ViewGroup,
    elephormViewProvider: ElephormViewProvider
) : BaseElephormViewManager(context, elephormViewProvider) {

    /**
     * Declared before the init block, so it is built before being added to parentContainer.
     */
    override val mContainer: ViewGroup = createElephormContainer(context)

    init {
        parentContainer.addView(mContainer)
    }

    private fun createElephormContainer(context: Context): ViewGroup {
        val c =  RelativeLayout(context)
        c.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return c
    }

    /**
     * The groups set no RelativeLayout position rules and all match the parent, so they overlap,
     * and their visibility decides which one is seen.
     */
    override fun CreateViewGroup(): ViewGroup {
        val frameLayout = RelativeLayout(mContext)
        frameLayout.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        frameLayout.visibility = View.VISIBLE
        frameLayout.id = ViewCompat.generateViewId()
        return frameLayout
    }

    override fun getViewConfig(
        viewType: ElephormHelper.ViewType,
        sizeViewType: ElephormHelper.SizeViewType
    ): ElephormHelper.ElephormViewConfig {
        val singleColumn = 1
        return when (viewType) {
            ElephormHelper.ViewType.CATEGORY -> ElephormHelper.ElephormViewConfig(
                ElephormHelper.OrientationViewType.VERTICAL,
                ElephormHelper.ItemViewType.LIST,
                singleColumn
            )
            ElephormHelper.ViewType.SUB_CATEGORY -> ElephormHelper.ElephormViewConfig(
                ElephormHelper.OrientationViewType.VERTICAL,
                ElephormHelper.ItemViewType.LIST,
                singleColumn
            )
            ElephormHelper.ViewType.COURSES -> ElephormHelper.ElephormViewConfig(
                ElephormHelper.OrientationViewType.VERTICAL,
                ElephormHelper.ItemViewType.CARD,
                if (mIsTablet) 2 else singleColumn
            )
        }
    }

    override fun onContainerChanged(viewGroup: ViewGroup, sizeViewType: ElephormHelper.SizeViewType) {
        when (sizeViewType) {
            // INVISIBLE, unlike GONE, keeps hidden groups measured and laid out behind the visible
            // one. The check skips setting visibility when it is already INVISIBLE.
            ElephormHelper.SizeViewType.LARGE -> viewGroup.visibility = View.VISIBLE
            else ->  if (viewGroup.visibility != View.INVISIBLE) viewGroup.visibility = View.INVISIBLE
        }
    }

    override fun notifyViewTitleChanged() {
        val currentViewType = mViewList.lastOrNull()
        if (currentViewType != null) {
            val previousViewType = mViewList.getOrNull(mViewList.lastIndex - 1)
            // The !! requires a title in mViewTypeToTitle for every entry in mViewList, otherwise
            // it throws.
            val currentViewTitle = mViewTypeToTitle[currentViewType]!!
            val previousViewTitle =
                previousViewType?.let { mViewTypeToTitle[it] } ?: ""

            mListener?.onViewTitleChanged(currentViewTitle, previousViewTitle)
        }
    }

    override fun getSizeViewTypeByIndex(
        index: Int,
        count: Int
    ): ElephormHelper.SizeViewType {
        // Count 0 or 1 makes index 0 LARGE. For count 3, index 2 is LARGE and indices 0 and 1 are
        // HIDDEN, since there is no SMALL case in portrait.
        val currentIndex =
            if (count - 1 == -1) 0 else count - 1
        return when (index) {
            currentIndex -> ElephormHelper.SizeViewType.LARGE
            else -> ElephormHelper.SizeViewType.HIDDEN
        }
    }
}
