/*
 * Assembles an UploaderManager from parts the caller may supply and builds defaults for any part
 * left out. Each setter stores its value and returns the builder for chaining. build fills the
 * gaps in dependency order: remote data uploader, then repository, then uploader. It then wraps
 * the uploader in a DefaultUploaderManager with the stored listener. The API client is created
 * when the builder is constructed, even if a custom remote data uploader is supplied later.
 */
package com.draledex.module_communication.uploaderManager.presentation

import com.draledex.module_communication.uploaderManager.datasource.remote.RemoteDataUploaderImpl
import com.draledex.module_communication.uploaderManager.datasource.remote.UploadFileApi
import com.draledex.module_network.createNetworkClient
import module_communication.uploaderManager.data.UploaderRepositoryImpl
import module_communication.uploaderManager.data.datasource.RemoteDataUploader
import module_communication.uploaderManager.domain.manager.DefaultUploaderManager
import module_communication.uploaderManager.domain.manager.UploaderManager
import module_communication.uploaderManager.domain.repository.UploaderRepository
import module_communication.uploaderManager.domain.uploader.DefaultUploader
import module_communication.uploaderManager.domain.uploader.Uploader

class UploaderManagerBuilder {
    companion object {
        private const val TAG = "UploaderManagerBuilder"
        /**
         * Slot count passed to DefaultUploader only when build creates the uploader itself.
         */
        private const val DEFAULT_UPLOADER_SLOT_SIZE = 10
    }

    private val apiClient: UploadFileApi
    private var listener: UploaderManager.Listener? = null
    private var remoteDataUploader: RemoteDataUploader? = null
    private var repository: UploaderRepository? = null
    private var uploader: Uploader? = null
    private var slotSize: Int = DEFAULT_UPLOADER_SLOT_SIZE

    init {
        apiClient = createNetworkClient("https://wwww.portal.example", false).create(UploadFileApi::class.java)
    }

    fun listener(listener: UploaderManager.Listener?): UploaderManagerBuilder {

        this.listener = listener
        return this
    }

    fun remoteDataUploader(remoteDataUploader: RemoteDataUploader): UploaderManagerBuilder {

        this.remoteDataUploader = remoteDataUploader
        return this
    }

    /**
     * When an uploader is supplied, build skips creating one, so any repository, remote data
     * uploader or slot size given to this builder is not passed to it.
     */
    fun uploader(uploader: Uploader): UploaderManagerBuilder {

        this.uploader = uploader
        return this
    }

    fun repository(repository: UploaderRepository): UploaderManagerBuilder {

        this.repository = repository
        return this
    }

    /**
     * Zero or negative values throw ArithmeticException and leave the earlier slot size in place.
     * For example, slotSize(0) throws, while slotSize(3) stores 3.
     */
    fun slotSize(slotSize: Int): UploaderManagerBuilder {

        if (slotSize > 0)
            this.slotSize = slotSize
        else {
            throw ArithmeticException("$TAG - ERROR! SlotSize MUST be > 0")
        }

        return this
    }

    /**
     * build stores the instances it creates back into the builder's fields, so a second call
     * reuses the same uploader instead of creating a new one.
     */
    fun build(): UploaderManager {

        // When build creates the uploader, the uploader and the manager share this one logger.
        val logger = LoggerImpl()

        // create all the missing instances
        if (remoteDataUploader == null)
            remoteDataUploader = RemoteDataUploaderImpl(apiClient)


        // This step runs after the remote data uploader step, and the !! below relies on that
        // field having been filled by the caller or just above.
        if (repository == null)
            repository = UploaderRepositoryImpl(remoteDataUploader!!)

        if (uploader == null)
            uploader = DefaultUploader(repository!!, slotSize, logger)

        // create manager instance
        return DefaultUploaderManager(uploader!!, logger).apply {
            // The listener may be null when none was set.
            this.setListener(listener)
        }
    }
}
