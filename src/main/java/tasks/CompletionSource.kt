/*
 * A two-way completion callback: a nullable result for success, or a non-null Exception for
 * failure.
 */
package tasks

/** Completes a pending task with a result or an exception. */
interface CompletionSource {
    fun setResult(result: Any?)

    fun setException(exception: Exception)
}
