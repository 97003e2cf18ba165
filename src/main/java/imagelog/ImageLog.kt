/*
 * Writes informational messages to Android's log under the fixed ImageCompress tag.
 */
package imagelog

import android.util.Log

object ImageLog {
    fun log(message: String) {
        Log.i("ImageCompress", message)
    }
}
