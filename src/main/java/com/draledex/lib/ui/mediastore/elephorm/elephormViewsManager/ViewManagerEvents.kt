/*
 * Hooks called around each step a pane goes through in the container: binding data, being added,
 * being updated, resized or removed. Each of these steps has a before and an after call, and every
 * hook gets the container, the pane's view group and the pane. Clicks and back presses have their
 * own hooks.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.SizeViewType
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView

/**
 * The steps of the panes' life in the container, for an animator to follow.
 */
interface ViewManagerEvents {
    fun onBeforeBindingDataToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onAfterDataBindToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onBeforeAddingViewToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onAfterViewAddedToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onBeforeToUpdateView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onAfterViewUpdated(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    /**
     * sizeViewType is the size the pane is being resized to.
     */
    fun onBeforeResizingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>, sizeViewType: SizeViewType)
    fun onAfterViewResized(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>, sizeViewType: SizeViewType)
    /**
     * The pane may be null here and in the removal after-hook, so an implementation must work from
     * the view group alone.
     */
    fun onBeforeRemovingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?)
    fun onAfterViewRemoved(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?)
    /**
     * Both the view group and the pane may be null in the click hooks.
     */
    fun onCategoryClicked(container: ViewGroup, viewGroup: ViewGroup?, view: ElephormView<*>?)
    fun onSubCategoryClicked(container: ViewGroup, viewGroup: ViewGroup?, view: ElephormView<*>?)
    /**
     * The courses and back hooks receive only the container.
     */
    fun onCoursesClicked(container: ViewGroup)
    fun onBackClicked(container: ViewGroup)
}
