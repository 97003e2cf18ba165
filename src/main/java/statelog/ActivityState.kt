/*
 * A mutable record of one activity state's name, which is null until set.
 */
package statelog

/** One recorded activity state. */
class ActivityState {
    @JvmField
    var name: String? = null
}
