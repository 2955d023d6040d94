package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget

import android.os.Bundle
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.viewMvc.ViewMvc

/** The attendance widget's view: one row per project, expanded into its details. */
interface AssiduityWidgetViewMvc : ViewMvc {
    fun bindItems(items: Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>)
    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)
    fun release()
}
