package com.draledex.module_presentation_base.components.expandableRecyclerView

/** A row of an expandable list with the rows shown under it when expanded. */
interface ParentListItem {
    fun isInitiallyExpanded(): Boolean
    fun getChildItemList(): MutableList<Any>
}
