/*
 * Pairs a task's start action with its current info, which is null until assigned.
 */
package taskqueue

/** A task of a [TaskQueue]: the action that starts it and the info it currently runs with. */
class QueuedTask(@JvmField val startAction: Runnable) {
    @JvmField
    var currentInfo: TaskInfo? = null
}
