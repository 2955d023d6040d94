/*
 * Base of the portrait and landscape animators. Every hook is a no-op except removal clean-up, and
 * it leaves onAfterViewAddedToViewGroup and onBeforeRemovingView unimplemented, so each subclass
 * must supply its own entry and exit animation. Those animations run for REMOVING_VIEW_DELAY
 * milliseconds, which matches the delay the view manager waits before removing a closed pane.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator

import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.SizeViewType
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.ViewManagerEvents

/**
 * Animates the panes as they come and go: a pane shown animates in, a pane closed animates out
 * during [REMOVING_VIEW_DELAY] before it is removed. The other steps are left as they are.
 */
abstract class ViewManagerAnimator : ViewManagerEvents {

    /**
     * Named like a constant but declared as a plain val, so the naming warning is suppressed. Its
     * 250 ms should also be passed to setRemovingViewDelay, so a pane is removed only after its
     * exit animation has run.
     */
    @Suppress("PropertyName")
    val REMOVING_VIEW_DELAY: Long = 250

    override fun onBeforeBindingDataToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {}
    override fun onAfterDataBindToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {}
    override fun onBeforeAddingViewToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {}
    override fun onBeforeToUpdateView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {}
    override fun onAfterViewUpdated(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {}
    override fun onBeforeResizingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>, sizeViewType: SizeViewType) {}
    override fun onAfterViewResized(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>, sizeViewType: SizeViewType) {}
    /**
     * Stops any running animation and restores full opacity and the original position. Without
     * this, a view group slid out in portrait would keep translationX equal to the container width
     * and stay off-screen if it were added again.
     */
    override fun onAfterViewRemoved(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?) {
        viewGroup.animate().cancel()
        viewGroup.alpha = 1f
        viewGroup.translationX = 0f
    }
    override fun onCategoryClicked(container: ViewGroup, viewGroup: ViewGroup?, view: ElephormView<*>?) {}
    override fun onSubCategoryClicked(container: ViewGroup, viewGroup: ViewGroup?, view: ElephormView<*>?) {}
    override fun onCoursesClicked(container: ViewGroup) {}
    override fun onBackClicked(container: ViewGroup) {}
}
