package module_communication.uploaderManager.domain.manager

import module_communication.loaderManager.processors.PostProcessor
import module_communication.loaderManager.processors.PreProcessor
import module_communication.loaderManager.tasks.InputData
import module_communication.loaderManager.tasks.LoaderTask
import module_communication.loaderManager.validation.Validator
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult

/**
 * Validates, pre-processes, uploads and post-processes files, and reports each task and each round
 * (from the first task added while idle until none is left) to its listener, on the main thread.
 */
interface UploaderManager {
    fun setListener(listener: Listener?)

    fun setValidator(validator: Validator<InputDataUploader>?)

    fun addPreProcessor(preProcessor: PreProcessor<InputData>)

    fun addPostProcessor(postProcessor: PostProcessor<InputData, UploaderTaskResult>)

    /**
     * @return the id of the new task
     */
    fun upload(inputData: InputDataUploader, url: String, token: String): Long

    fun cancel(taskId: Long)

    fun isUploading(): Boolean

    fun destroy()

    interface Listener {
        fun onUploadManagerStart()

        fun onUploadManagerDone(succeeded: Int, failed: Int, canceled: Int, rejected: Int)

        fun onTaskRejected(taskId: Long, validity: Validator.Validity)

        fun onTaskProgress(taskId: Long, progress: Int)

        fun onTaskSucceeded(taskId: Long, result: UploaderTaskResult)

        fun onTaskFailed(taskId: Long, cause: LoaderTask.TaskFailureCause)

        fun onTaskCanceled(taskId: Long)
    }
}
