/*
 * Prepares picture files for upload by re-encoding them as JPEG files exactly IMAGE_WIDTH pixels
 * wide in the app cache directory. isProcessable selects pictures that are wider than IMAGE_WIDTH
 * or are PNG. process then decodes the file on a background thread, scales it while keeping the
 * aspect ratio, writes it under a name no other file uses, and reports back on the UI thread. Any
 * failure in that chain becomes a null file and so a call to onPreProcessFailed; the exception is
 * a non-picture extension, which process rejects by throwing before any work starts.
 */
package com.draledex.module_communication.uploaderManager.presentation.processors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import com.draledex.module_features_base.helpers.FileExtensionHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt
import module_communication.loaderManager.processors.PreProcessor
import module_communication.loaderManager.tasks.InputData
import module_communication.uploaderManager.domain.tasks.entities.InputDataUploader
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ImagePreprocessor(
        private val mContext: Context
) : PreProcessor<InputData> {

    companion object {
        /**
         * Tag placed between the base name and the extension of every output file, as in
         * name_<tag>.jpg or name_3_<tag>.jpg.
         */
        const val TEMP_FILE_KEY = "dFb4pF0Sv"

        private const val IMAGE_WIDTH = 1920
        private const val IMAGE_FORMAT_COMPRESS_EXTENSION = "jpg"
    }

    override fun isProcessable(data: InputData): Boolean {
        val file: File = data.data as File
        val isPictureFile: Boolean = isPictureFile(file.extension.toLowerCase())
        if (isPictureFile) {
            // Only the header is read to get the width; an undecodable file reports -1 and so
            // fails the width test, leaving the PNG check to decide.
            return isInvalidWidth(file) || isPngExtension(file.extension)
        }

        return false
    }

    override fun process(data: InputData, listener: PreProcessor.Listener<InputData>) {
        val file: File = data.data as File
        // Runs on the caller's thread, so a non-picture extension throws to the caller instead of
        // reaching the listener.
        checkIfPictureFile(file.extension)

        doAsync {
            // Any exception from decoding, scaling or writing is swallowed here and turned into
            // null, which the UI-thread block reports as failure.
            val resizeImgFile: File? = try {
                resizeImageFile(file, IMAGE_WIDTH)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            uiThread {
                resizeImgFile?.let { imgFile: File -> listener.onPreProcessSuccess(InputDataUploader(imgFile)) }
                        ?: listener.onPreProcessFailed()
            }
        }
    }

    private fun createSafeNewFileFrom(directoryPath: String,
                                      fileName: String,
                                      tag: String,
                                      extension: String): File {
        val newFilePath: String = directoryPath + File.separator + fileName
        val filePath: String = newFilePath + "_" + tag + "." + extension
        var destinationFile = File(filePath)

        // Insert a counter into the name until a file can be created
        var fileCount = 1
        var isNewFile = destinationFile.createNewFile()
        while (!isNewFile) {
            destinationFile = File(newFilePath + "_" + fileCount + "_" + tag + "." + extension)
            // The plain name is the first attempt, and counters 1 to 49 follow. When the counter
            // reaches 50 the loop throws, and bitmapToFile catches this and returns null.
            // createNewFile checks and creates in one atomic step, so an existing file is never
            // reused.
            if (++fileCount > 50) {
                throw RuntimeException("ImagePreprocessor - createSafeNewFileFrom(): Unable to create file in directory (after $fileCount attempts)")
            }

            isNewFile = destinationFile.createNewFile()
        }

        return destinationFile
    }

    private fun checkIfPictureFile(extension: String) {
        if (!isPictureFile(extension)) {
            throw RuntimeException("ImagePreprocessor - process(): NOT PICTURE FILE (extension file: $extension)")
        }
    }

    private fun isPictureFile(extension: String): Boolean {
        return FileExtensionHelper.Companion.ImageFileExtension.contains(extension.toLowerCase())
    }

    /**
     * BitmapFactory.decodeFile returns null rather than throwing when it cannot decode the file;
     * that null makes resizeImageFile return null.
     */
    private fun pathToBitmap(path: String): Bitmap? = try {
        BitmapFactory.decodeFile(path)
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    private fun isPngExtension(extension: String): Boolean = extension.toLowerCase() == FileExtensionHelper.Companion.ImageFileExtension.PNG.extension

    private fun isInvalidWidth(imgFile: File): Boolean = getWidthFromImage(imgFile) > IMAGE_WIDTH

    private fun getWidthFromImage(imgFile: File): Int {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

        BitmapFactory.decodeFile(imgFile.path, options)

        return options.outWidth
    }

    /**
     * Scaling always targets the given width, so narrower images are enlarged; for example, a
     * 1000x500 PNG becomes 1920x960.
     */
    internal fun resizeImageFile(data: File, width: Int): File? {
        val path = data.path

        val resizeImg: Bitmap? = pathToBitmap(path)?.resizeByWidth(width)

        return resizeImg?.let { bmp: Bitmap ->
            val directoryPath: String = getCacheDirectory().absolutePath
            bmp.bitmapToFile(directoryPath, data.nameWithoutExtension)
        }
    }

    private fun Bitmap.bitmapToFile(directoryPath: String, fileName: String):File? {
        return try {
            val file: File = createSafeNewFileFrom(directoryPath,
                    fileName,
                    TEMP_FILE_KEY,
                    IMAGE_FORMAT_COMPRESS_EXTENSION)

            // createSafeNewFileFrom creates the file empty and it is filled here; use closes the
            // stream even if compress throws.
            FileOutputStream(file).use { os ->
                this.compress(Bitmap.CompressFormat.JPEG, 100, os)
                os.flush()
            }

            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun Bitmap.resizeByWidth(width: Int): Bitmap {
        // Height follows the source aspect ratio: a 4000x3000 image at width 1920 gives 1920 /
        // (4000/3000) = 1440. filter=false samples the nearest pixels without smoothing.
        val height = (width / (this.width.toFloat() / this.height.toFloat())).roundToInt()

        return Bitmap.createScaledBitmap(this, width, height, false)
    }

    private fun Bitmap.resizeByHeight(height: Int): Bitmap {
        val width = (height / (this.height.toFloat() / this.width.toFloat())).roundToInt()

        return Bitmap.createScaledBitmap(this, width, height, false)
    }

    private fun getCacheDirectory(): File {

        val path: String = mContext.cacheDir.absolutePath
        val dir: File = File(path)

        // If the cache directory is missing and mkdirs fails, the exception thrown here is caught
        // in process and reported as failure.
        if (!dir.exists()) {
            val isDirCreate: Boolean = dir.mkdirs()

            if (!isDirCreate) {
                throw RuntimeException("ImagePreprocessor - getCacheDirectory(): cache directory could not be found or created (cache directory: $dir)")
            }
        }

        return dir
    }
}
