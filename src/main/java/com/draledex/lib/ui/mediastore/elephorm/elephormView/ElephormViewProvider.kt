/*
 * Gives callers one fragment-backed view per ViewType, so that each kind of view exists only once
 * in the given FragmentManager. Each type maps to a fixed tag; buildView either finds the fragment
 * under that tag or creates it through ElephormFragmentFactory.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.ViewType
import com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments.ElephormFragmentFactory

class ElephormViewProvider(private val mFragmentManager: FragmentManager) {

    companion object {
        private const val FRAG_TAG_CATEGORY = "FRAG_CATEGORY"
        private const val FRAG_TAG_SUB_CATEGORY = "FRAG_SUB_CATEGORY"
        private const val FRAG_TAG_COURSES = "FRAG_COURSES"
    }

    /**
     * Calling this twice with CATEGORY returns the same instance, because the first call registers
     * the fragment under FRAG_CATEGORY. The cast to ElephormViewType is unchecked, so the caller's
     * chosen type must match what the factory builds.
     */
    fun <ElephormViewType : ElephormView<*>> buildView(viewType: ViewType): ElephormViewType {
        val fragmentTagByViewType = getFragmentTagByViewType(viewType)
        val view: ElephormViewType

        if (mFragmentManager.findFragmentByTag(fragmentTagByViewType) != null) {

            view = mFragmentManager.findFragmentByTag(fragmentTagByViewType) as ElephormViewType
        } else {
            view =
                ElephormFragmentFactory.get(viewType) as ElephormViewType
            // Add fragment to view it and identify it
            mFragmentManager.beginTransaction().add(view as Fragment, fragmentTagByViewType).commit()
            // Ensure fragment is attached before any future fragment transactions
            mFragmentManager.executePendingTransactions()
        }
        return view
    }


    /**
     * The when has a branch for each ViewType, so every type gets a distinct tag.
     */
    private fun getFragmentTagByViewType(viewType: ViewType): String {
        return when (viewType) {
            ViewType.CATEGORY -> FRAG_TAG_CATEGORY
            ViewType.SUB_CATEGORY -> FRAG_TAG_SUB_CATEGORY
            ViewType.COURSES -> FRAG_TAG_COURSES
        }
    }

}
