/*
 * Lays out the view levels side by side in landscape. A horizontal LinearLayout is added to the
 * parent at construction, and each level gets its own vertical LinearLayout child.
 * getSizeViewTypeByIndex makes the last level LARGE, the one before it SMALL and the rest HIDDEN.
 * onContainerChanged turns those sizes into weights or GONE, so at most two panes show at once.
 * getViewConfig picks list or card items and column counts from the level type, its size and
 * mIsTablet. notifyViewTitleChanged reports the titles of the top two entries of mViewList.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider

class LandscapeElephormViewManager(
    context: Context, parentContainer: ViewGroup,
    elephormViewProvider: ElephormViewProvider
) : BaseElephormViewManager(context, elephormViewProvider) {

    /**
     * The initializer runs before the init block below, which is declared later, so mContainer
     * already exists when it is added to parentContainer.
     */
    override val mContainer: ViewGroup = createElephormContainer(context)

    private fun createElephormContainer(context: Context): ViewGroup {
        val c = LinearLayout(context)
        c.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        c.orientation = LinearLayout.HORIZONTAL
        return c
    }

    init {
        parentContainer.addView(mContainer)

    }

    /**
     * Each group gets a freshly generated id, so no two groups made here share an id.
     */
    override fun CreateViewGroup(): ViewGroup {
        val frameLayout = LinearLayout(mContext)
        frameLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        frameLayout.orientation = LinearLayout.VERTICAL
        frameLayout.visibility = View.VISIBLE
        frameLayout.id = ViewCompat.generateViewId()
        return frameLayout
    }

    override fun getViewConfig(
        viewType: ElephormHelper.ViewType,
        sizeViewType: ElephormHelper.SizeViewType
    ): ElephormHelper.ElephormViewConfig {
        // On tablets, category and sub-category levels show as a one-column list when SMALL and as
        // three-column cards otherwise. Courses always show as two-column cards. On phones every
        // level has one column, as a list for categories and as cards for courses.
        val tabletColumns = 3
        return when {
            mIsTablet -> {
                when (viewType) {
                    ElephormHelper.ViewType.CATEGORY -> {
                        ElephormHelper.ElephormViewConfig(
                            ElephormHelper.OrientationViewType.VERTICAL,
                            if (sizeViewType == ElephormHelper.SizeViewType.SMALL) ElephormHelper.ItemViewType.LIST
                            else ElephormHelper.ItemViewType.CARD,
                            if (sizeViewType == ElephormHelper.SizeViewType.SMALL) 1 else tabletColumns
                        )
                    }
                    ElephormHelper.ViewType.SUB_CATEGORY -> {
                        ElephormHelper.ElephormViewConfig(
                            ElephormHelper.OrientationViewType.VERTICAL,
                            if (sizeViewType == ElephormHelper.SizeViewType.SMALL) ElephormHelper.ItemViewType.LIST
                            else ElephormHelper.ItemViewType.CARD,
                            if (sizeViewType == ElephormHelper.SizeViewType.SMALL) 1 else tabletColumns
                        )
                    }
                    ElephormHelper.ViewType.COURSES -> {
                        ElephormHelper.ElephormViewConfig(
                            ElephormHelper.OrientationViewType.VERTICAL,
                            ElephormHelper.ItemViewType.CARD,
                            2
                        )
                    }
                }
            }
            else -> {
                when (viewType) {
                    ElephormHelper.ViewType.CATEGORY -> {
                        ElephormHelper.ElephormViewConfig(
                            ElephormHelper.OrientationViewType.VERTICAL,
                            ElephormHelper.ItemViewType.LIST,
                            spanCount = 1
                        )
                    }
                    ElephormHelper.ViewType.SUB_CATEGORY -> ElephormHelper.ElephormViewConfig(
                        ElephormHelper.OrientationViewType.VERTICAL,
                        ElephormHelper.ItemViewType.LIST,
                        spanCount = 1
                    )
                    ElephormHelper.ViewType.COURSES -> ElephormHelper.ElephormViewConfig(
                        ElephormHelper.OrientationViewType.VERTICAL,
                        ElephormHelper.ItemViewType.CARD,
                        spanCount = 1
                    )
                }
            }
        }
    }

    override fun onContainerChanged(
        viewGroup: ViewGroup,
        sizeViewType: ElephormHelper.SizeViewType
    ) {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        when (sizeViewType) {
            ElephormHelper.SizeViewType.HIDDEN -> {
                // GONE takes the group out of measuring, so it uses no width and its weight does
                // not count in the split.
                viewGroup.visibility = View.GONE
            }
            // Both panes have MATCH_PARENT width, so LinearLayout shares out a negative excess of
            // one container width by weight, and the larger weight gives the narrower pane. On a
            // tablet, SMALL 2 against LARGE 1 gives W − 2W/3 = W/3 and 2W/3. On a phone, 1.5
            // against 1 gives 0.4W and 0.6W.
            ElephormHelper.SizeViewType.SMALL -> {
                if (mIsTablet) {
                    params.weight = 2F
                } else {
                    params.weight = 1.5F
                }
                viewGroup.visibility = View.VISIBLE
                viewGroup.layoutParams = params
            }
            ElephormHelper.SizeViewType.LARGE -> {
                if (mIsTablet) {
                    params.weight = 1f
                } else {
                    params.weight = 1f
                }
                viewGroup.visibility = View.VISIBLE
                viewGroup.layoutParams = params
            }
        }
    }

    override fun notifyViewTitleChanged() {
        val currentViewType = mViewList.lastOrNull()
        if (currentViewType != null) {
            val previousViewType = mViewList.getOrNull(mViewList.lastIndex - 1)
            // The !! requires every entry in mViewList to have a title in mViewTypeToTitle,
            // otherwise it throws.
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
        // For count 3, index 2 is LARGE, 1 is SMALL and 0 is HIDDEN. For count 1, both indices
        // clamp to 0, and the first matching branch makes index 0 LARGE. For count 0,
        // previousIndex is -2 and never matches.
        val currentIndex =
            if (count - 1 == -1) 0 else count - 1
        val previousIndex =
            if (count - 2 == -1) 0 else count - 2
        return when (index) {
            currentIndex -> ElephormHelper.SizeViewType.LARGE
            previousIndex -> ElephormHelper.SizeViewType.SMALL
            else -> ElephormHelper.SizeViewType.HIDDEN
        }
    }
}
