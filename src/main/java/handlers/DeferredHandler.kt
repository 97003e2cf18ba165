/*
 * A one-method callback handed the value provider, possibly null, once it arrives.
 */
package handlers

import inject.ValueProvider

/** Waits for a deferred provider's value provider. */
interface DeferredHandler {
    fun handle(provider: ValueProvider?)
}
