/*
 * Groups the enums and a layout config type for item lists; ElephormViewConfig defaults to a
 * vertical LIST layout with a span count of 1.
 */
package com.draledex.lib.ui.mediastore.elephorm

class ElephormHelper {

    data class ElephormViewConfig (
        val orientationViewType: OrientationViewType = OrientationViewType.VERTICAL,
        val itemViewType: ItemViewType = ItemViewType.LIST,
        val spanCount: Int = 1
    )

    enum class SizeViewType {
        HIDDEN, SMALL, LARGE
    }

    enum class ViewType {
        CATEGORY, SUB_CATEGORY, COURSES
    }

    enum class OrientationViewType {
        HORIZONTAL, VERTICAL
    }

    enum class ItemViewType {
        LIST, CARD
    }
}
