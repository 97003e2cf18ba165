/*
 * A one-method callback handed each recorded state's name, possibly null.
 */
package statelog

/** Hears the name of each activity state the tracker records. */
interface StateListener {
    fun onState(name: String?)
}
