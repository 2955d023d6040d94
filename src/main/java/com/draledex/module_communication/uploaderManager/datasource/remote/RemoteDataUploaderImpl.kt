/*
 * Uploads a file through UploadFileApi as a single multipart part. The file body is wrapped so
 * that each write to the network sink reports how far the upload has got, as a percentage, to the
 * caller's onProgress callback.
 */
package com.draledex.module_communication.uploaderManager.datasource.remote

import io.reactivex.Single
import module_communication.uploaderManager.data.datasource.RemoteDataUploader
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.File
import java.net.URLConnection

/**
 * Posts the file as the multipart part "file", reporting the share of its bytes written.
 */
class RemoteDataUploaderImpl(private val api: UploadFileApi) : RemoteDataUploader {

    override fun upload(file: File, url: String, token: String, onProgress: (Int) -> Unit): Single<UploaderTaskResult> {
        // The content type is guessed from the file name. Names that cannot be matched fall back
        // to application/octet-stream.
        val mediaType = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()
        val body = ProgressRequestBody(file.asRequestBody(mediaType), onProgress)
        return api.uploadFile(url, token, MultipartBody.Part.createFormData("file", file.name, body))
    }

    /**
     * Passes the type and length through from the wrapped body, and counts bytes as they go to the
     * sink. onProgress runs inside writeTo, on the thread that writes the request.
     */
    private class ProgressRequestBody(
        private val delegate: RequestBody,
        private val onProgress: (Int) -> Unit
    ) : RequestBody() {
        override fun contentType(): MediaType? = delegate.contentType()

        override fun contentLength(): Long = delegate.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            val countingSink = object : ForwardingSink(sink) {
                // Bytes are counted after the write has gone through. For example, 250 of 1000
                // bytes reports 25. A length of 0 or less, such as -1 for an unknown length,
                // reports nothing.
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    if (total > 0) onProgress((written * 100 / total).toInt())
                }
            }.buffer()
            delegate.writeTo(countingSink)
            // The buffered wrapper holds bytes until it is flushed. Without this flush, the tail
            // of the body would not reach the sink or be counted.
            countingSink.flush()
        }
    }
}
