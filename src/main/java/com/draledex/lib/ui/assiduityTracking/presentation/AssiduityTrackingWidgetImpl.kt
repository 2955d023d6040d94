/*
 * Places the assiduity tracking fragment into a container through a child fragment manager and
 * forwards its ready event to the caller's listener, reusing a fragment already registered under
 * the tag instead of adding another.
 */
package com.draledex.lib.ui.assiduityTracking.presentation

import android.view.View
import androidx.fragment.app.FragmentManager

class AssiduityTrackingWidgetImpl(private val childFragmentManager: FragmentManager) : AssiduityTrackingWidget {

    override fun initAsync(containerId: Int, listener: AssiduityTrackingWidget.Listener) {
        val assiduityFragment = childFragmentManager.findFragmentByTag(AssiduityTrackingFragment.FRAGMENT_TAG)
            ?: AssiduityTrackingFragment.newInstance()
        // commit only schedules the transaction, so setListener below runs before a newly created
        // fragment is attached.
        childFragmentManager.beginTransaction()
            .replace(
                containerId,
                assiduityFragment,
                AssiduityTrackingFragment.FRAGMENT_TAG,
            )
            .commit()
        (assiduityFragment as AssiduityTrackingFragment).setListener(object : AssiduityTrackingFragment.Listener {
            override fun onAssiduityWidgetReady(view: View, itemsCount: Int) {
                listener.onAssiduityWidgetReady(view, itemsCount)
            }
        })
    }

}
