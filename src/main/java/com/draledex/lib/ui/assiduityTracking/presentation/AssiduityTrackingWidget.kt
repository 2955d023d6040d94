package com.draledex.lib.ui.assiduityTracking.presentation

import android.view.View

/** The attendance widget, shown in a host's container once its projects are bound. */
interface AssiduityTrackingWidget {
    fun initAsync(containerId: Int, listener: Listener)

    interface Listener {
        fun onAssiduityWidgetReady(view: View, itemsCount: Int)
    }
}
