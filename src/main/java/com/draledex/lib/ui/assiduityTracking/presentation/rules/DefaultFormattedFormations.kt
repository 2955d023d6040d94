/*
 * Joins the list into value once, at construction, with a comma and space, so listOf("A", "B")
 * becomes "A, B".
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

data class DefaultFormattedFormations(private val list: List<String>) : FormattedFormations {

    companion object {
        private const val SEPARATOR = ", "
    }

    override val value: String = list.joinToWithSeparator()

    private fun List<String>.joinToWithSeparator(): String =
        joinToString(separator = SEPARATOR)
}
