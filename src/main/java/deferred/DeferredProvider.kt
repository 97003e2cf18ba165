/*
 * Holds a value provider that arrives later. The delegate starts as the shared no-op EMPTY
 * provider, so an identity check against EMPTY tells whether it has been set.
 */
package deferred

import handlers.DeferredHandler
import inject.ValueProvider

/**
 * A provider set later, once: until then its delegate is [EMPTY] and the handler waiting for it
 * is pending.
 */
class DeferredProvider(@JvmField var pendingHandler: DeferredHandler?) {
    @JvmField
    var delegate: ValueProvider? = EMPTY

    companion object {
        @JvmField
        val EMPTY: ValueProvider = object : ValueProvider {}
    }
}
