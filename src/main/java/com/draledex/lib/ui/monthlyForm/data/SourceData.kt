/*
 * Lets this package use the shared SourceData type under a local name.
 */
package com.draledex.lib.ui.monthlyForm.data

typealias SourceData = com.draledex.module_presentation_base.livedata.SourceData
