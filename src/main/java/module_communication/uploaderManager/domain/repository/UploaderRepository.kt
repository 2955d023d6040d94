package module_communication.uploaderManager.domain.repository

import io.reactivex.Single
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import java.io.File

interface UploaderRepository {
    /**
     * [onProgress] gets the percentage sent, from the thread that sends.
     */
    fun upload(file: File, url: String, token: String, onProgress: (Int) -> Unit): Single<UploaderTaskResult>
}
