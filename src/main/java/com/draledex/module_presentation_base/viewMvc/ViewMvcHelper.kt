/*
 * Maps screen-size strings to a ScreenSizeType enum and tells whether a type is a landscape
 * variant.
 */
package com.draledex.module_presentation_base.viewMvc

class ViewMvcHelper {

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Medium" or "medium-port" reach the else branch
         * and throw a RuntimeException.
         */
        fun getScreenSizeType (screenSizeStr : String) : ScreenSizeType {
            return when (screenSizeStr) {
                "medium" -> ScreenSizeType.MEDIUM
                "large" -> ScreenSizeType.LARGE
                "small" -> ScreenSizeType.SMALL
                "medium-land" -> ScreenSizeType.MEDIUM_LAND
                "small-land" -> ScreenSizeType.SMALL_LAND
                "large-land" -> ScreenSizeType.LARGE_LAND
                else -> throw RuntimeException("ViewMvcHelper - getScreenSizeType() : Unknown screenSize string : $screenSizeStr")
            }
        }

        /**
         * True only for the three _LAND values; for example, "large-land" maps to LARGE_LAND,
         * which gives true.
         */
        fun isLandscape (type : ScreenSizeType) : Boolean {
            return type == ScreenSizeType.SMALL_LAND || type == ScreenSizeType.LARGE_LAND || type == ScreenSizeType.MEDIUM_LAND
        }

        enum class ScreenSizeType {
            SMALL, SMALL_LAND, MEDIUM, MEDIUM_LAND, LARGE, LARGE_LAND
        }
    }
}
