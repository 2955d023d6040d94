package com.draledex.module_presentation_base.components.pageViewComponent

/**
 * Marker for the events a page reports to its component.
 */
interface PageEvents
