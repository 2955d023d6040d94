package module_communication.uploaderManager.domain.tasks.entities

import module_communication.loaderManager.tasks.InputData
import module_communication.loaderManager.tasks.LoaderTask

/**
 * An upload of [inputData]'s file to [url], authorised by [token].
 */
class UploaderTask(id: Long, inputData: InputData, val url: String, val token: String) : LoaderTask(id, inputData)
