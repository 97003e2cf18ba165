/*
 * A one-method callback through which an Intent, possibly null, is handed on.
 */
package callbacks

import android.content.Intent

/** Receives an intent, or null. */
interface IntentCallback {
    fun onIntent(intent: Intent?)
}
