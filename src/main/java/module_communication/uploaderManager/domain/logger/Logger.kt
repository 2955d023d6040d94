/*
 * Receives plain messages and errors; an error may come with a throwable.
 */
package module_communication.uploaderManager.domain.logger

interface Logger {
    fun log(message: String)

    fun error(message: String, throwable: Throwable?)
}
