package module_communication.uploaderManager.domain.tasks.entities

/**
 * The server's answer to an upload: the file's id, sent back in message and comment bodies, and
 * its address.
 */
data class UploaderTaskResult(
    val guuid: String,
    val url: String
)
