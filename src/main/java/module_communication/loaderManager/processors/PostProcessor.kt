package module_communication.loaderManager.processors

/**
 * Runs after a task succeeded, with its input and its result (e.g. to delete a temporary file).
 */
interface PostProcessor<T, R> {
    fun isProcessable(data: T): Boolean

    fun process(data: T, taskResult: R, listener: Listener<T, R>)

    interface Listener<T, R> {
        fun onPostProcessSuccess(data: T, taskResult: R)

        fun onPostProcessFailed()
    }
}
