/*
 * Drives a full UploaderManager built with the size validator, ImagePreprocessor and
 * ImagePostprocessor against a local TestServer, recording every listener callback as a string so
 * the order of events can be compared as one list. One test sends a large PNG and checks that the
 * uploaded file is the resized JPEG copy, that the result is parsed from the server JSON, and that
 * the temporary copy is removed while the original stays. The other checks a size rejection, a 503
 * failure and the counters passed when each run ends.
 */
package com.draledex.module_communication

import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidator
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity
import com.draledex.module_communication.uploaderManager.presentation.UploaderManagerBuilder
import com.draledex.module_communication.uploaderManager.presentation.processors.ImagePostprocessor
import com.draledex.module_communication.uploaderManager.presentation.processors.ImagePreprocessor
import com.draledex.testing.TestServer
import com.draledex.testing.idleMainUntil
import module_communication.loaderManager.tasks.LoaderTask
import module_communication.loaderManager.validation.Validator
import module_communication.uploaderManager.domain.manager.UploaderManager
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploaderManagerTest {

    /**
     * These lists and the flag are shared by all uploads in a test. done is reset by hand before a
     * second upload, since the listener only ever sets it.
     */
    private val events = mutableListOf<String>()
    private val results = mutableListOf<UploaderTaskResult>()
    private var done = false

    private val listener = object : UploaderManager.Listener {
        override fun onUploadManagerStart() { events.add("start") }
        // Counts arrive as succeeded/failed/canceled/rejected, so done 0/0/0/1 means one rejected
        // task.
        override fun onUploadManagerDone(succeeded: Int, failed: Int, canceled: Int, rejected: Int) {
            events.add("done $succeeded/$failed/$canceled/$rejected")
            done = true
        }
        override fun onTaskRejected(taskId: Long, validity: Validator.Validity) {
            events.add("rejected ${(validity as UploadFileValidity).cause}")
        }
        override fun onTaskProgress(taskId: Long, progress: Int) {}
        override fun onTaskSucceeded(taskId: Long, result: UploaderTaskResult) { results.add(result) }
        override fun onTaskFailed(taskId: Long, cause: LoaderTask.TaskFailureCause) { events.add("failed $cause") }
        override fun onTaskCanceled(taskId: Long) { events.add("canceled") }
    }

    private fun manager(): UploaderManager {
        val context = RuntimeEnvironment.getApplication()
        return UploaderManagerBuilder().listener(listener).build().apply {
            setValidator(UploadFileValidator())
            addPreProcessor(ImagePreprocessor(context))
            addPostProcessor(ImagePostprocessor())
        }
    }

    @Test
    fun uploadsAResizedPictureAndDeletesItsTemporaryCopy() {
        val picture = File.createTempFile("photo", ".png")
        picture.outputStream().use { Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var sentName = ""
        // The handler pulls the multipart filename out of the request body to show which file was
        // actually sent, then answers with the JSON the manager turns into an UploaderTaskResult.
        TestServer { request ->
            sentName = Regex("filename=\"([^\"]+)\"").find(request.text)!!.groupValues[1]
            200 to """{"guuid":"g-42","url":"http://files/g-42"}"""
        }.use { server ->
            manager().upload(InputDataUploader(picture), server.baseUrl + "api/files", "Bearer t")
            idleMainUntil { done }
            assertEquals("Bearer t", server.requests.single().headers["authorization"])
        }
        // Progress callbacks are not recorded, so a successful upload leaves just start and done
        // 1/0/0/0.
        assertEquals(listOf("start", "done 1/0/0/0"), events)
        assertEquals(UploaderTaskResult("g-42", "http://files/g-42"), results.single())
        assertTrue(sentName, sentName.endsWith("_${ImagePreprocessor.TEMP_FILE_KEY}.jpg"))
        val context = RuntimeEnvironment.getApplication()
        // The copy is looked up under external storage joined with the cache directory path. The
        // wait is needed because it may still exist right after done.
        val temporaryCopy = File(android.os.Environment.getExternalStorageDirectory().absolutePath + "/" + context.cacheDir, sentName)
        idleMainUntil { !temporaryCopy.exists() }
        assertTrue(picture.exists())
    }

    @Test
    fun rejectsATooSmallFileAndReportsAServerFailure() {
        val tiny = File.createTempFile("note", ".txt").apply { writeText("hi") }
        val document = File.createTempFile("cours", ".pdf").apply { writeText("%PDF-1.4 content") }
        TestServer { 503 to "" }.use { server ->
            val manager = manager()
            // The 2-byte file fails the 10-byte minimum. The whole start, rejected, done cycle has
            // already run when upload returns, since the assertion follows without idling.
            manager.upload(InputDataUploader(tiny), server.baseUrl, "Bearer t")
            assertEquals(listOf("start", "rejected MIN_SIZE_LIMIT", "done 0/0/0/1"), events)
            done = false
            // The 16-byte PDF passes validation and is sent. isUploading stays true until the 503
            // has been reported as a SERVER_ERROR failure.
            manager.upload(InputDataUploader(document), server.baseUrl, "Bearer t")
            assertTrue(manager.isUploading())
            idleMainUntil { done }
            assertFalse(manager.isUploading())
        }
        assertEquals(listOf("start", "rejected MIN_SIZE_LIMIT", "done 0/0/0/1", "start", "failed SERVER_ERROR", "done 0/1/0/0"), events)
    }
}
