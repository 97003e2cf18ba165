/*
 * Combines a coroutine context element with a context through the standard plus; on equal keys,
 * the right-hand side's entry wins.
 */
package contextops

import kotlin.coroutines.CoroutineContext

object ContextOperations {
    /** The sum of an element and a context, the element's key replaced by the context's. */
    fun plus(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext = element + context
}
