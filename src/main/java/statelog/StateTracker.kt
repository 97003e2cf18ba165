/*
 * Creates a Holder whose value is an empty state list and whose reference wraps the listener
 * weakly, so the tracker does not keep the listener alive.
 */
package statelog

import java.lang.ref.WeakReference
import shared.Holder

/**
 * Keeps the latest activity states and the listener they go to, held weakly.
 */
class StateTracker(listener: StateListener?) {
    @JvmField
    val holder = Holder(ArrayList<ActivityState>(), WeakReference(listener))
}
