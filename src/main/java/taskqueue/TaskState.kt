/*
 * The two states an owner can be in; isActive is true only for ACTIVE.
 */
package taskqueue

/** The state of a task's owner. */
enum class TaskState {
    INACTIVE,
    ACTIVE;

    fun isActive(): Boolean = this == ACTIVE
}
