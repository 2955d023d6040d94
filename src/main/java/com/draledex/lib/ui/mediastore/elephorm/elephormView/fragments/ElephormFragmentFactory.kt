/*
 * Builds a new fragment for a given ViewType.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import androidx.fragment.app.Fragment
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper.ViewType

class ElephormFragmentFactory {

    companion object {

        /**
         * Each call returns a fresh instance, so ElephormViewProvider reuses existing fragments
         * through their tags before calling this.
         */
        operator fun get(viewType: ViewType): Fragment? {
            var f: Fragment?

            when (viewType) {
                ViewType.CATEGORY -> f = CategoryFragmentElephorm()
                ViewType.SUB_CATEGORY -> f = SubCategoryFragmentElephorm()
                ViewType.COURSES -> f = CoursesFragmentElephorm()
                else -> throw RuntimeException("ElephormFragmentFactory - get(): Unknown viewType -> $viewType")
            }

            return f
        }

    }
}
