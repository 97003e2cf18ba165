/*
 * Holds the activity's platform back dispatcher, which stays null until BackInvokerBridge sets it.
 */
package backnavigation

import android.window.OnBackInvokedDispatcher

/** Dispatches back navigation; hooked to the platform's back dispatcher of its activity. */
class BackDispatcher {
    @JvmField
    var invokedDispatcher: OnBackInvokedDispatcher? = null
}
