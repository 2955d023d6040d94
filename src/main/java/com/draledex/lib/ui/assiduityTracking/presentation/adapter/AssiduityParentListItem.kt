package com.draledex.lib.ui.assiduityTracking.presentation.adapter

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentListItem

/**
 * Adapter parent item implement ParentListItem to support recyclerview expandable items.
 *
 * @property item item represent on the margin of group to respect mvc spec
 * @property child item tp be bind on the second layer to respect mvc spec
 */
class AssiduityParentListItem constructor(
    val item: ProjectAssiduityItem,
    val child: ProjectAssiduityItemDetails? = null,
) : ParentListItem {

    /**
     * Define if the item is initially expanded.
     *
     * @return true if the item is expanded, else false
     */
    override fun isInitiallyExpanded(): Boolean = false

    /**
     * Get list of child items
     *
     * @return [ArrayList] list of details of the current item
     */
    override fun getChildItemList(): MutableList<Any> = child?.let {
        // A present child is wrapped as the single entry, so an expanded parent shows exactly one
        // details row.
        mutableListOf<Any>(
            it
        )
    } ?: run {
        // With no child, a new empty list is returned on each call, so the parent has nothing to
        // expand.
        ArrayList()
    }
}
