package com.draledex.lib.ui.monthlyForm.domain.entities

/**
 * Both error fields have defaults; data must always be given, and is null when an error is set.
 */
class MFDomainData<DataType>(val data: DataType?
                             , val errorSource: ErrorSource = ErrorSource.NONE
                             , val codeError: Int = -1
)
