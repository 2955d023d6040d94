/*
 * Repository that hands every upload straight to the remote data source, with the same file,
 * address, token and progress callback, and returns that Single unchanged.
 */
package module_communication.uploaderManager.data

import io.reactivex.Single
import module_communication.uploaderManager.data.datasource.RemoteDataUploader
import module_communication.uploaderManager.domain.repository.UploaderRepository
import module_communication.uploaderManager.domain.tasks.entities.UploaderTaskResult
import java.io.File

class UploaderRepositoryImpl(private val remoteDataUploader: RemoteDataUploader) : UploaderRepository {
    override fun upload(file: File, url: String, token: String, onProgress: (Int) -> Unit): Single<UploaderTaskResult> =
        remoteDataUploader.upload(file, url, token, onProgress)
}
