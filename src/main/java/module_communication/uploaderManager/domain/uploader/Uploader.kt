/*
 * Sends upload tasks and lets them be canceled one at a time or all at once; the outcome of each
 * task goes to the listener passed with it.
 */
package module_communication.uploaderManager.domain.uploader

import module_communication.loaderManager.tasks.LoaderTask
import module_communication.uploaderManager.domain.tasks.entities.UploaderTask
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult

/**
 * Sends files; the listener is called on the main thread.
 */
interface Uploader {
    /**
     * Each task carries its own listener, so several callers can share one uploader.
     */
    fun upload(task: UploaderTask, listener: Listener)

    fun cancel(taskId: Long)

    fun cancelAll()

    interface Listener {
        fun onUploadProgress(task: UploaderTask, progress: Int)

        fun onUploadSuccess(task: UploaderTask, result: UploaderTaskResult)

        fun onUploadFailure(task: UploaderTask, cause: LoaderTask.TaskFailureCause)
    }
}
