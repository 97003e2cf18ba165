/*
 * A process-wide map of stores by path; Store.getInstance locks on this map before reading from it
 * or adding to it.
 */
package registry

import store.Store

object InstanceRegistry {
    /** The stores opened so far, by path. */
    @JvmField
    val instances = HashMap<String, Store>()
}
