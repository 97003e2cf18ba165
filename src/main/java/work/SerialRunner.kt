/*
 * A one-method hook that asks the runner to start its next queued runnable.
 */
package work

/** Runs queued runnables one after another; scheduleNext starts the next one. */
interface SerialRunner {
    fun scheduleNext()
}
