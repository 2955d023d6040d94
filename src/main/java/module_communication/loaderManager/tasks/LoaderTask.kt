package module_communication.loaderManager.tasks

/**
 * One unit of work of a loader, identified by [id]; pre-processing may replace its [inputData].
 */
open class LoaderTask(val id: Long, var inputData: InputData) {

    enum class TaskFailureCause {
        PRE_PROCESS_FAILED,
        NETWORK_ERROR,
        SERVER_ERROR,
        UNKNOWN
    }
}
