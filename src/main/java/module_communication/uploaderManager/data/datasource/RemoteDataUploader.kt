/*
 * Source that sends a file to an address with a token and reports progress through a callback.
 */
package module_communication.uploaderManager.data.datasource

import io.reactivex.Single
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import java.io.File

interface RemoteDataUploader {
    fun upload(file: File, url: String, token: String, onProgress: (Int) -> Unit): Single<UploaderTaskResult>
}
