package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator

import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView

/**
 * In landscape, where panes stand side by side, a pane fades in and out.
 */
class LandscapeViewManagerAnimator : ViewManagerAnimator() {

    override fun onAfterViewAddedToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {
        viewGroup.alpha = 0f
        viewGroup.animate().alpha(1f).setDuration(REMOVING_VIEW_DELAY)
    }

    override fun onBeforeRemovingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?) {
        viewGroup.animate().alpha(0f).setDuration(REMOVING_VIEW_DELAY)
    }
}
