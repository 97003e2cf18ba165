/*
 * Keeps one Store per path, created on first request and cached in InstanceRegistry under its
 * lock, so concurrent callers with the same path share one instance. initialize is synchronized
 * and one-shot: it makes the folder and marks the store, and a second call throws, which
 * ContextTask catches.
 */
package store

import java.io.File
import registry.InstanceRegistry

/** An app's store, kept in its own folder. */
class Store private constructor(val folder: File) {
    /**
     * Volatile, so other threads see the flag without taking the store's lock.
     */
    @Volatile
    var initialized = false
        private set

    /** Makes the store's folder; a second call throws IllegalStateException. */
    @Synchronized
    fun initialize() {
        check(!initialized) { "The store at $folder is already initialized." }
        folder.mkdirs()
        initialized = true
    }

    companion object {
        /** The one store at [path], or null for a null path. */
        @JvmStatic
        fun getInstance(path: String?): Store? {
            if (path == null) return null
            synchronized(InstanceRegistry.instances) {
                return InstanceRegistry.instances.getOrPut(path) { Store(File(path)) }
            }
        }
    }
}
