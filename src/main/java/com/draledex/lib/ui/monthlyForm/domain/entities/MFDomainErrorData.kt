/*
 * An error outcome; the defaults, NONE and -1, carry no error.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

class MFDomainErrorData(val errorSource: ErrorSource = ErrorSource.NONE, val codeError: Int = -1)
