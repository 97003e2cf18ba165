/*
 * Abstract holder of a queue's state: three public collections of tasks, with subclasses deciding
 * how dispatch runs a task. The HashMap also allows a null key.
 */
package taskqueue

/**
 * Tasks waiting and running, and the running ones by key; the caller's queue dispatches them.
 */
abstract class TaskQueue {
    @JvmField
    val runningTasks = HashSet<QueuedTask>()
    @JvmField
    val pendingTasks = HashSet<QueuedTask>()
    @JvmField
    val tasksByKey = HashMap<Any?, QueuedTask>()

    abstract fun dispatch(task: QueuedTask)
}
