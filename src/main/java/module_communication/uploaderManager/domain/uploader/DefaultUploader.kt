/*
 * Queues upload tasks and starts them through the repository while fewer than slotSize are
 * running. Each started task keeps its Disposable in mRunning until it ends or is canceled. When
 * it ends, the entry is removed, the task's listener is called and the next waiting tasks start.
 * Progress is posted to the main thread and dropped once the task has left mRunning.
 */
package module_communication.uploaderManager.domain.uploader

import android.os.Handler
import android.os.Looper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import module_communication.loaderManager.tasks.LoaderTask
import module_communication.uploaderManager.domain.logger.Logger
import module_communication.uploaderManager.domain.repository.UploaderRepository
import module_communication.uploaderManager.domain.tasks.entities.UploaderTask
import retrofit2.HttpException
import java.io.File
import java.io.IOException

/**
 * Sends at most [slotSize] files at once; the others wait in order of arrival.
 */
class DefaultUploader(
    private val repository: UploaderRepository,
    private val slotSize: Int,
    private val logger: Logger
) : Uploader {

    /**
     * Waiting tasks in order of arrival, each paired with the listener it was given.
     */
    private val mWaiting = ArrayDeque<Pair<UploaderTask, Uploader.Listener>>()
    private val mRunning = HashMap<Long, Disposable>()
    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun upload(task: UploaderTask, listener: Uploader.Listener) {
        mWaiting.addLast(task to listener)
        startNext()
    }

    override fun cancel(taskId: Long) {
        mWaiting.removeAll { it.first.id == taskId }
        // Disposing stops delivery, so a canceled task calls neither success nor failure; its
        // freed slot goes to the next waiting task.
        mRunning.remove(taskId)?.dispose()
        startNext()
    }

    override fun cancelAll() {
        mWaiting.clear()
        mRunning.values.forEach { it.dispose() }
        mRunning.clear()
    }

    private fun startNext() {
        while (mRunning.size < slotSize && mWaiting.isNotEmpty()) {
            val (task, listener) = mWaiting.removeFirst()
            // The payload must be a File; any other input throws a ClassCastException here.
            val file = task.inputData.data as File
            logger.log("upload of ${file.name} (task ${task.id}) started")
            // The upload runs on the io scheduler, and both handlers run on the main thread, as
            // the listener contract requires.
            mRunning[task.id] = repository
                .upload(file, task.url, task.token) { progress ->
                    mMainHandler.post { if (mRunning.containsKey(task.id)) listener.onUploadProgress(task, progress) }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    mRunning.remove(task.id)
                    listener.onUploadSuccess(task, result)
                    startNext()
                }, { error ->
                    mRunning.remove(task.id)
                    logger.error("upload of ${file.name} (task ${task.id}) failed", error)
                    listener.onUploadFailure(task, failureCauseOf(error))
                    startNext()
                })
        }
    }

    /**
     * Example: an HTTP error status gives SERVER_ERROR, a dropped connection (an IOException)
     * gives NETWORK_ERROR, and anything else gives UNKNOWN.
     */
    private fun failureCauseOf(error: Throwable): LoaderTask.TaskFailureCause = when (error) {
        is HttpException -> LoaderTask.TaskFailureCause.SERVER_ERROR
        is IOException -> LoaderTask.TaskFailureCause.NETWORK_ERROR
        else -> LoaderTask.TaskFailureCause.UNKNOWN
    }
}
