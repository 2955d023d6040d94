/*
 * Takes each upload task through validation, the pre-processors, the uploader and the
 * post-processors, and counts the outcomes of the current round. upload gives the task a new id,
 * then either rejects it or adds it to mActiveTasks and starts pre-processing; the uploader
 * reports back through the Uploader.Listener methods. Each outcome path first removes the id and
 * ignores tasks already removed, so a task is counted once. notifyIfDone reports the round's
 * totals when the set empties.
 */
package module_communication.uploaderManager.domain.manager

import module_communication.loaderManager.processors.PostProcessor
import module_communication.loaderManager.processors.PreProcessor
import module_communication.loaderManager.tasks.InputData
import module_communication.loaderManager.tasks.LoaderTask
import module_communication.loaderManager.validation.Validator
import module_communication.uploaderManager.domain.logger.Logger
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import module_communication.uploaderManager.domain.tasks.entities.UploaderTask
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import module_communication.uploaderManager.domain.uploader.Uploader

/**
 * Runs on the main thread: pre-processors apply in the order they were added, each to the output
 * of the one before; a failed post-processor is only logged.
 */
class DefaultUploaderManager(
    private val uploader: Uploader,
    private val logger: Logger
) : UploaderManager, Uploader.Listener {

    private var mListener: UploaderManager.Listener? = null
    private var mValidator: Validator<InputDataUploader>? = null
    private val mPreProcessors = ArrayList<PreProcessor<InputData>>()
    private val mPostProcessors = ArrayList<PostProcessor<InputData, UploaderTaskResult>>()
    /**
     * Holds the ids of tasks between acceptance and their outcome; a new round starts when a task
     * arrives while this set is empty.
     */
    private val mActiveTasks = HashSet<Long>()
    private var mLastTaskId = 0L
    private var mSucceeded = 0
    private var mFailed = 0
    private var mCanceled = 0
    private var mRejected = 0

    override fun setListener(listener: UploaderManager.Listener?) {
        mListener = listener
    }

    override fun setValidator(validator: Validator<InputDataUploader>?) {
        mValidator = validator
    }

    override fun addPreProcessor(preProcessor: PreProcessor<InputData>) {
        mPreProcessors.add(preProcessor)
    }

    override fun addPostProcessor(postProcessor: PostProcessor<InputData, UploaderTaskResult>) {
        mPostProcessors.add(postProcessor)
    }

    override fun upload(inputData: InputDataUploader, url: String, token: String): Long {
        // Ids start at 1 and grow by one on each call, rejected tasks included.
        val taskId = ++mLastTaskId
        // The counters reset only while no task is active, so a task added during a round adds to
        // the same totals.
        if (mActiveTasks.isEmpty()) {
            mSucceeded = 0
            mFailed = 0
            mCanceled = 0
            mRejected = 0
            mListener?.onUploadManagerStart()
        }

        val validity = mValidator?.validate(inputData)
        // A missing validator or a VALID status lets the task through. A rejection while idle
        // opens and closes a round at once, with totals 0, 0, 0, 1.
        if (validity != null && validity.status == Validator.ValidityStatus.REJECTED) {
            mRejected++
            mListener?.onTaskRejected(taskId, validity)
            notifyIfDone()
            return taskId
        }

        mActiveTasks.add(taskId)
        preProcess(UploaderTask(taskId, inputData, url, token), 0)
        return taskId
    }

    override fun cancel(taskId: Long) {
        // Only an active task can be canceled; a second cancel, or a cancel after the outcome,
        // does nothing.
        if (!mActiveTasks.remove(taskId)) return
        uploader.cancel(taskId)
        mCanceled++
        mListener?.onTaskCanceled(taskId)
        notifyIfDone()
    }

    override fun isUploading(): Boolean = mActiveTasks.isNotEmpty()

    override fun destroy() {
        mListener = null
        mActiveTasks.clear()
        uploader.cancelAll()
    }

    private fun preProcess(task: UploaderTask, fromIndex: Int) {
        // A task canceled while a pre-processor was running stops here and is not uploaded.
        if (!mActiveTasks.contains(task.id)) return
        // Example: with pre-processors A, B and C where A and C accept the input, A runs first.
        // The search then resumes at index 1 on A's output, B is skipped if it refuses that
        // output, and C gets A's output. When no pre-processor is left, the task goes to the
        // uploader.
        val index = (fromIndex until mPreProcessors.size).firstOrNull { mPreProcessors[it].isProcessable(task.inputData) }
        if (index == null) {
            uploader.upload(task, this)
            return
        }
        mPreProcessors[index].process(task.inputData, object : PreProcessor.Listener<InputData> {
            override fun onPreProcessSuccess(data: InputData) {
                task.inputData = data
                preProcess(task, index + 1)
            }

            override fun onPreProcessFailed() {
                onUploadFailure(task, LoaderTask.TaskFailureCause.PRE_PROCESS_FAILED)
            }
        })
    }

    override fun onUploadProgress(task: UploaderTask, progress: Int) {
        if (mActiveTasks.contains(task.id)) mListener?.onTaskProgress(task.id, progress)
    }

    override fun onUploadSuccess(task: UploaderTask, result: UploaderTaskResult) {
        if (!mActiveTasks.remove(task.id)) return
        // Each matching post-processor starts with the final input and the result; the success is
        // reported without waiting for any of them.
        mPostProcessors.filter { it.isProcessable(task.inputData) }.forEach {
            it.process(task.inputData, result, object : PostProcessor.Listener<InputData, UploaderTaskResult> {
                override fun onPostProcessSuccess(data: InputData, taskResult: UploaderTaskResult) {}

                override fun onPostProcessFailed() {
                    logger.log("post-processing of task ${task.id} failed")
                }
            })
        }
        mSucceeded++
        mListener?.onTaskSucceeded(task.id, result)
        notifyIfDone()
    }

    override fun onUploadFailure(task: UploaderTask, cause: LoaderTask.TaskFailureCause) {
        if (!mActiveTasks.remove(task.id)) return
        mFailed++
        mListener?.onTaskFailed(task.id, cause)
        notifyIfDone()
    }

    private fun notifyIfDone() {
        if (mActiveTasks.isEmpty()) mListener?.onUploadManagerDone(mSucceeded, mFailed, mCanceled, mRejected)
    }
}
