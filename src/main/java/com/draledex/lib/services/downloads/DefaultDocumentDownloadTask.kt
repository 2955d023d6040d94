/*
 * Downloads one document on the AsyncTask thread pool and reports back on the main thread.
 * doInBackground streams the URL into a ".part" file beside the target, asking for a byte range
 * when that file already holds data, then renames it to the target and unzips it for a .zip path.
 * copy publishes each change of whole percent. The status set by pauseDownload or cancelDownload
 * before cancel(true) decides whether onCancelled reports a pause or a cancel, while onPostExecute
 * reports success, the unzip result or an error code.
 */
package com.draledex.lib.services.downloads

import android.os.AsyncTask
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Downloads [downloadableDocument]'s URL to its file path, going on from a partial file left by a
 * pause; a .zip file is unzipped beside it.
 */
@Suppress("DEPRECATION")
class DefaultDocumentDownloadTask(
    override val downloadableDocument: DownloadableDocument,
    override var documentDownloadListener: DocumentDownloadListener?
) : DocumentDownloadTask() {

    /**
     * Set in the background only for .zip paths and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private var unzipped = false

    /**
     * An AsyncTask runs only once, so resuming needs a new task, which then continues from the
     * .part file.
     */
    override fun startDownload() {
        downloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_RUNNING
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun pauseDownload() {
        // Only a running task becomes paused, so a task that has already failed or completed keeps
        // its status; onCancelled reads it to choose the callback.
        if (downloadStatus == DocumentDownloadTaskStatus.DDT_STATUS_RUNNING)
            downloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_PAUSED
        cancel(true)
    }

    override fun cancelDownload() {
        downloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_ALREADY_CANCELLED
        cancel(true)
    }

    override fun doInBackground(vararg params: Void?): Int? {
        val target = File(downloadableDocument.mFilePath)
        // The target file appears only through the rename after a full copy; until then the data
        // stays in the .part file.
        val partial = File(target.path + ".part")
        return try {
            target.parentFile?.mkdirs()
            val connection = URL(downloadableDocument.mDownloadUrl).openConnection() as HttpURLConnection
            // Resumes from the bytes already saved: with 4096 bytes saved the header is
            // "bytes=4096-".
            if (partial.length() > 0) connection.setRequestProperty("Range", "bytes=${partial.length()}-")
            val code = connection.responseCode
            // Only 200 and 206 are accepted; a 200 answer to a Range request makes the copy start
            // over, overwriting the .part file.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                try { connection.errorStream?.close() } catch (ignored: IOException) {}
                connection.disconnect()
                return ERROR_HTTP
            }
            val append = code == HttpURLConnection.HTTP_PARTIAL
            val done = if (append) partial.length() else 0L
            // A 206 length counts only the rest, so the saved part is added: 4096 saved and 6000
            // sent give 10096; an unknown length gives -1.
            val total = connection.contentLengthLong.let { if (it > 0) it + done else -1L }
            connection.inputStream.use { input ->
                FileOutputStream(partial, append).use { output ->
                    copy(input, output, done, total)
                }
            }
            // A cancel can stop copy without an exception and leave a partial file, which must not
            // be renamed; AsyncTask then calls onCancelled.
            if (isCancelled) return null
            if (!partial.renameTo(target)) return ERROR_FILE
            if (downloadableDocument.mFilePath.endsWith(".zip", ignoreCase = true)) unzipped = unzip(target)
            RESULT_OK
        } catch (e: IOException) {
            // An IOException raised after cancel(true) interrupts the transfer is treated as a
            // cancel, not an error.
            if (isCancelled) null else ERROR_HTTP
        }
    }

    private fun copy(input: java.io.InputStream, output: FileOutputStream, start: Long, total: Long) {
        val buffer = ByteArray(16 * 1024)
        var written = start
        var lastPercent = -1
        while (!isCancelled) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            written += read
            // With a total of 10096 and 5048 written, percent is 50; an unknown total keeps it at
            // 0 until onPostExecute sets 100.
            val percent = if (total > 0) (written * 100 / total).toInt() else 0
            // Publishes only a change of whole percent, so the listener, which writes to the
            // provider each time, is called at most once per percent.
            if (percent != lastPercent) {
                lastPercent = percent
                publishProgress(percent)
            }
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        downloadableDocument.mDownloadProgress = values[0] ?: 0
        documentDownloadListener?.updateProgress(downloadableDocument)
    }

    override fun onPostExecute(result: Int?) {
        // A null result is reported as ERROR_HTTP.
        if (result != RESULT_OK) {
            downloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_ERROR
            documentDownloadListener?.downloadProcessError(downloadableDocument, result ?: ERROR_HTTP)
            return
        }
        downloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_COMPLETED
        downloadableDocument.mDownloadProgress = 100
        // A .zip path reports the unzip outcome instead, so the listener decides between success
        // and failure.
        if (downloadableDocument.mFilePath.endsWith(".zip", ignoreCase = true))
            documentDownloadListener?.unzipProcessCompleted(downloadableDocument, unzipped)
        else
            documentDownloadListener?.downloadProcessCompleted(downloadableDocument)
    }

    /**
     * AsyncTask runs this instead of onPostExecute once cancel was called.
     */
    override fun onCancelled(result: Int?) {
        if (downloadStatus == DocumentDownloadTaskStatus.DDT_STATUS_PAUSED)
            documentDownloadListener?.downloadProcessPaused(downloadableDocument)
        else
            documentDownloadListener?.downloadProcessCanceled(downloadableDocument)
    }

    /** Unzips [zip] into the folder of its name without ".zip". */
    private fun unzip(zip: File): Boolean = try {
        // For "/docs/course.zip" the folder is "/docs/course"; only an all-lower or all-upper case
        // suffix is removed.
        val folder = File(zip.path.removeSuffix(".zip").removeSuffix(".ZIP"))
        ZipInputStream(zip.inputStream()).use { stream ->
            generateSequence { stream.nextEntry }.forEach { entry ->
                val out = File(folder, entry.name)
                // Rejects any entry whose resolved path leaves the folder, such as "../x"; the
                // thrown IOException makes the method return false.
                if (!out.canonicalPath.startsWith(folder.canonicalPath + File.separator)) throw IOException("Entry outside target folder")
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    // copyTo reads only the current entry, because ZipInputStream ends each
                    // entry's data at that entry's end.
                    FileOutputStream(out).use { stream.copyTo(it) }
                }
            }
        }
        true
    } catch (e: IOException) {
        false
    }

    companion object {
        /**
         * Result codes of doInBackground; the error ones go to the listener as its error value.
         */
        const val RESULT_OK = 0
        const val ERROR_HTTP = 1
        const val ERROR_FILE = 2
    }
}
