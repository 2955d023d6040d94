package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator

import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView

/**
 * In portrait, where one pane shows at a time, a pane slides in from the right and out to it.
 */
class PortraitViewManagerAnimator : ViewManagerAnimator() {

    override fun onAfterViewAddedToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {
        viewGroup.translationX = container.width.toFloat()
        viewGroup.animate().translationX(0f).setDuration(REMOVING_VIEW_DELAY)
    }

    override fun onBeforeRemovingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?) {
        viewGroup.animate().translationX(container.width.toFloat()).setDuration(REMOVING_VIEW_DELAY)
    }
}
