/*
 * Deletes an image file as a post-processing step for an upload task result. isProcessable accepts
 * only existing files that have an image extension and a fixed name suffix. process re-checks only
 * the extension, deletes the file on a background thread through Anko's doAsync, and reports
 * success or failure to the listener on the UI thread.
 */
package com.draledex.module_communication.uploaderManager.presentation.processors

import com.draledex.module_features_base.helpers.FileExtensionHelper.Companion.ImageFileExtension
import module_communication.loaderManager.processors.PostProcessor
import module_communication.loaderManager.tasks.InputData
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class ImagePostprocessor : PostProcessor<InputData, UploaderTaskResult> {

    /**
     * The extension is matched case-insensitively, but the suffix check compares the file name
     * exactly as it is, so letter case matters there.
     */
    override fun isProcessable(data: InputData): Boolean {
        val file = data.data as File
        return isPictureFile(file.extension) && file.exists() && checkFileEligibility(data = file)
    }

    override fun process(data: InputData, taskResult: UploaderTaskResult, listener: PostProcessor.Listener<InputData, UploaderTaskResult>) {
        val file = data.data as File
        // Throws RuntimeException for a non-image extension. Existence and the name suffix are not
        // re-checked here.
        checkIfPictureFile(file.extension)

        doAsync {
            // If the file is already gone, delete returns false and onPostProcessFailed is called.
            val deleted = file.delete()

            uiThread {
                if (deleted)
                    listener.onPostProcessSuccess(data, taskResult)
                else listener.onPostProcessFailed()
            }
        }
    }

    // Utils
    private fun checkIfPictureFile(extension: String) {
        if (!isPictureFile(extension))
            throw RuntimeException("ImagePostprocessor - process(): NOT PICTURE FILE (extension file: $extension)")
    }

    /**
     * The extension is lowercased before the lookup, so PNG and png match alike.
     */
    private fun isPictureFile(extension: String) = ImageFileExtension.contains(extension.toLowerCase())

    // Only files carrying the processed-image name suffix are eligible
    private fun checkFileEligibility(data: File) = data.name.endsWith("_dFb4pF0Sv.${data.extension}")
}
