/*
 * Checks a file handed in for upload for existence, type and byte size, and reports the result as
 * an UploadFileValidity. validate casts the input's data to a File and runs the private
 * extension-property checks in a fixed order, so the first check that fails sets the rejection
 * cause.
 */
package com.draledex.module_communication.uploaderManager.presentation

import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity.UploadRejectionCause
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.DocFileExtension.*
import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.ImageFileExtension.*
import module_communication.loaderManager.validation.Validator
import module_communication.loaderManager.validation.Validator.ValidityStatus
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import java.io.File

class UploadFileValidator : Validator<InputDataUploader> {

    companion object {

        /**
         * Upper bound in bytes, inclusive: a file of exactly 20000000 bytes passes, while one of
         * 20000001 bytes is rejected with MAX_SIZE_LIMIT.
         */
        const val MAX_SIZE_FILE = 20000000
        /**
         * Lower bound in bytes, inclusive: a 9-byte file is rejected with MIN_SIZE_LIMIT, while a
         * 10-byte file passes.
         */
        const val MIN_SIZE_FILE = 10
    }

    private val mAllowedFormats = listOf(
        PDF.extension,
        XLS.extension, XLSX.extension,
        CSV.extension,
        DOC.extension, DOCX.extension,
        PPT.extension, PPTX.extension,
        TXT.extension, RTF.extension,
        JPEG.extension, JPG.extension, PNG.extension, BMP.extension, TIF.extension
    )

    /**
     * The input's data must be a File, because any other value makes the cast throw
     * ClassCastException rather than return a rejection.
     */
    override fun validate(data: InputDataUploader): Validator.Validity {

        val validity: Validator.Validity

        // ***** File management *****
        val file = data.data as File

        validity = when {
            !file.checkIsNotNull -> UploadFileValidity(
                ValidityStatus.REJECTED,
                UploadRejectionCause.NULL_FILE
            )
            // This runs before the size checks because File.length() returns 0 for a missing file,
            // which would otherwise be reported as MIN_SIZE_LIMIT.
            !file.checkExists -> UploadFileValidity(
                ValidityStatus.REJECTED,
                UploadRejectionCause.FILE_NOT_FOUND
            )
            // This runs before the size checks so that a directory gets NOT_A_FILE instead of a
            // cause derived from its length.
            !file.checkIsFile -> UploadFileValidity(
                ValidityStatus.REJECTED,
                UploadRejectionCause.NOT_A_FILE
            )
            !file.checkMinSize -> UploadFileValidity(
                ValidityStatus.REJECTED,
                UploadRejectionCause.MIN_SIZE_LIMIT
            )
            !file.checkMaxSize -> UploadFileValidity(
                ValidityStatus.REJECTED,
                UploadRejectionCause.MAX_SIZE_LIMIT
            )
            else -> UploadFileValidity(
                ValidityStatus.VALID,
                UploadRejectionCause.NONE
            )
        }

        return validity
    }


    private val File.checkIsNotNull: Boolean get() = this != null
    private val File.checkExists: Boolean get() = this.exists()
    private val File.checkIsFile: Boolean get() = this.isFile
    private val File.checkMaxSize: Boolean get() = this.length() <= MAX_SIZE_FILE
    private val File.checkMinSize: Boolean get() = this.length() >= MIN_SIZE_FILE
    private val File.checkAllowedFormat: Boolean get() = mAllowedFormats.contains(this.extension.toLowerCase())

}
