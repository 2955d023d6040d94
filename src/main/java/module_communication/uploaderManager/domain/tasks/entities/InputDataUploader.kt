/*
 * Wraps a file as an upload task's input, with that file as its data.
 */
package module_communication.uploaderManager.domain.tasks.entities

import module_communication.loaderManager.tasks.InputData
import java.io.File

/**
 * The given file is passed up as the InputData payload, unchanged.
 */
class InputDataUploader(file: File) : InputData(file)
