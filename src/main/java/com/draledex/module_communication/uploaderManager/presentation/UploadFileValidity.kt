/*
 * Pairs a validator status with one UploadRejectionCause value about the upload file.
 */
package com.draledex.module_communication.uploaderManager.presentation

import module_communication.loaderManager.validation.Validator

data class UploadFileValidity(
    override val status: Validator.ValidityStatus,
    val cause: UploadRejectionCause
) : Validator.Validity {

    enum class UploadRejectionCause {
        NONE,
        NULL_FILE,
        FILE_NOT_FOUND,
        NOT_A_FILE,
        MIN_SIZE_LIMIT,
        MAX_SIZE_LIMIT
    }
}
