/*
 * Creates a Handler on the given looper through Handler.createAsync, which needs API 28.
 */
package compat

import android.os.Handler
import android.os.Looper

object AsyncHandlerFactory {
    /** A handler whose messages are not held back by sync barriers. */
    @JvmStatic
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}
