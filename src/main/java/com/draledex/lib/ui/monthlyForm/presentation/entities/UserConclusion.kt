/*
 * Data of the conclusion page; it adds no members to MonthlyFormData.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserConclusion : MonthlyFormData
