package com.draledex.component.animatedcircleloadingview.component

/**
 * How a loading animation ended.
 */
enum class ComponentStatus {
    SUCCESS,
    FAILED
}
