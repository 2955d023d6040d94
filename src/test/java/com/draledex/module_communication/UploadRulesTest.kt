/*
 * Pins the file rules of the uploader: UploadFileValidator's size bounds and existence checks, and
 * when ImagePreprocessor takes a picture and what copy it writes. Files are real temp files,
 * either sized with RandomAccessFile.setLength or written as compressed bitmaps, so the code under
 * test reads actual lengths and image headers.
 */
package com.draledex.module_communication

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidator
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity.UploadRejectionCause
import com.draledex.module_communication.uploaderManager.presentation.processors.ImagePreprocessor
import com.draledex.testing.idleMainUntil
import module_communication.loaderManager.processors.PreProcessor
import module_communication.loaderManager.tasks.InputData
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files

/**
 * Native graphics mode lets Bitmap.compress and BitmapFactory write and decode real image bytes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadRulesTest {

    private fun causeFor(file: File) = (UploadFileValidator().validate(InputDataUploader(file)) as UploadFileValidity).cause

    /**
     * setLength gives the exact byte count without writing content, and the .pdf suffix keeps the
     * file from being treated as a picture.
     */
    private fun fileOfSize(size: Long) = File.createTempFile("doc", ".pdf").also { RandomAccessFile(it, "rw").use { raf -> raf.setLength(size) } }

    /**
     * Both bounds are accepted: 10 bytes and 20_000_000 bytes pass, while one byte less or one
     * byte more is rejected with the matching cause.
     */
    @Test
    fun sizeLimitsAreInclusive() {
        assertEquals(UploadRejectionCause.MIN_SIZE_LIMIT, causeFor(fileOfSize(9)))
        assertEquals(UploadRejectionCause.NONE, causeFor(fileOfSize(10)))
        assertEquals(UploadRejectionCause.NONE, causeFor(fileOfSize(20_000_000)))
        assertEquals(UploadRejectionCause.MAX_SIZE_LIMIT, causeFor(fileOfSize(20_000_001)))
    }

    /**
     * A missing path and a directory each get their own cause instead of a size cause.
     */
    @Test
    fun missingFilesAndFoldersAreRejectedBeforeTheirSize() {
        assertEquals(UploadRejectionCause.FILE_NOT_FOUND, causeFor(File("/no/such/file.pdf")))
        assertEquals(UploadRejectionCause.NOT_A_FILE, causeFor(Files.createTempDirectory("folder").toFile()))
    }

    /**
     * Writes a blank ARGB bitmap of the given size, in the given format at quality 90, into a temp
     * file with the given extension.
     */
    private fun picture(width: Int, height: Int, extension: String, format: Bitmap.CompressFormat) =
        File.createTempFile("photo", ".$extension").also { file ->
            file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        }

    /**
     * Traced: a 200-wide PNG is processed for being a PNG, and a 1920-wide JPEG is not, so the
     * width cut is strictly above 1920. A 1921-wide picture passes even with an upper-case JPG
     * extension, and a non-image file is refused.
     */
    @Test
    fun onlyWidePicturesAndPngsArePreprocessed() {
        val preprocessor = ImagePreprocessor(RuntimeEnvironment.getApplication())
        assertTrue(preprocessor.isProcessable(InputDataUploader(picture(200, 100, "png", Bitmap.CompressFormat.PNG))))
        assertFalse(preprocessor.isProcessable(InputDataUploader(picture(1920, 100, "jpg", Bitmap.CompressFormat.JPEG))))
        assertTrue(preprocessor.isProcessable(InputDataUploader(picture(1921, 100, "JPG", Bitmap.CompressFormat.JPEG))))
        assertFalse(preprocessor.isProcessable(InputDataUploader(fileOfSize(100))))
    }

    @Test
    fun preprocessingWritesA1920WideJpegCopy() {
        val original = picture(2400, 1200, "png", Bitmap.CompressFormat.PNG)
        var processed: File? = null
        ImagePreprocessor(RuntimeEnvironment.getApplication()).process(InputDataUploader(original), object : PreProcessor.Listener<InputData> {
            override fun onPreProcessSuccess(data: InputData) { processed = data.data as File }
            override fun onPreProcessFailed() {}
        })
        idleMainUntil { processed != null }

        // The copy keeps the original base name, adds TEMP_FILE_KEY and switches to .jpg. Scaling
        // 2400x1200 to width 1920 keeps the 2:1 ratio, giving height 960, and the original file
        // stays in place.
        assertEquals("${original.nameWithoutExtension}_${ImagePreprocessor.TEMP_FILE_KEY}.jpg", processed!!.name)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(processed!!.path, bounds)
        assertEquals(1920, bounds.outWidth)
        assertEquals(960, bounds.outHeight)
        assertEquals("image/jpeg", bounds.outMimeType)
        assertTrue(original.exists())
    }
}
