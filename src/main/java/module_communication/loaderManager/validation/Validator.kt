/*
 * Checks a value of type T and reports it either valid or rejected.
 */
package module_communication.loaderManager.validation

interface Validator<T> {
    fun validate(data: T): Validity

    interface Validity {
        val status: ValidityStatus
    }

    enum class ValidityStatus {
        VALID,
        REJECTED
    }
}
