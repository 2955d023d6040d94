/*
 * Holds an identifier and a version number for one monthly form release.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

data class MonthlyFormRelease(
    val id: Int,
    val version: Int
)
