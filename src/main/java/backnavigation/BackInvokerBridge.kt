/*
 * Copies an activity's platform back dispatcher into a BackDispatcher. Both arguments must be
 * non-null, or the !! throws NullPointerException.
 */
package backnavigation

import android.app.Activity

object BackInvokerBridge {
    /** Hands the activity's platform back dispatcher to [dispatcher]. */
    @JvmStatic
    fun addObserverForBackInvoker(activity: Activity?, dispatcher: BackDispatcher?) {
        dispatcher!!.invokedDispatcher = activity!!.onBackInvokedDispatcher
    }
}
