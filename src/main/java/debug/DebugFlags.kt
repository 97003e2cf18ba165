/*
 * Holds a process-wide flag that starts false and can be set by any code at run time.
 */
package debug

object DebugFlags {
    /** Prints the stack traces of failed compressions when set. */
    @JvmField
    var logEnabled = false
}
