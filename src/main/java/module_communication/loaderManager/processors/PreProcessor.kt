package module_communication.loaderManager.processors

/**
 * Turns a task's input into the one that is loaded (e.g. a resized picture).
 */
interface PreProcessor<T> {
    fun isProcessable(data: T): Boolean

    fun process(data: T, listener: Listener<T>)

    interface Listener<T> {
        fun onPreProcessSuccess(data: T)

        fun onPreProcessFailed()
    }
}
