/*
 * Holds a prepare action, an optional owner with a mutable state, and a key that key() exposes.
 */
package taskqueue

/**
 * What a queued task runs with: the action that prepares it, its owner, and its key.
 */
class TaskInfo(@JvmField val prepareAction: Runnable, @JvmField val owner: Owner?, private val key: Any?) {

    fun key(): Any? = key

    /** The part that owns the task; only an active owner keeps the task's key. */
    class Owner(@JvmField var state: TaskState)
}
