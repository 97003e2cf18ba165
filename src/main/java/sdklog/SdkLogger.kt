/*
 * An eagerly created singleton that writes debug-level messages under the caller's tag;
 * getInstance always returns the same instance.
 */
package sdklog

import android.util.Log

/** The SDK's logger, writing to Android's log. */
class SdkLogger private constructor() {

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val INSTANCE = SdkLogger()

        @JvmStatic
        fun getInstance(): SdkLogger = INSTANCE
    }
}
