package com.draledex.module_presentation_base.livedata

/**
 * Status carried by [Data]; each feature may declare its own set.
 */
interface DataStatus
