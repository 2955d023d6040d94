package module_communication.loaderManager.tasks

/**
 * What a loader task works on; [data] is the payload (a File for uploads).
 */
abstract class InputData(val data: Any)
