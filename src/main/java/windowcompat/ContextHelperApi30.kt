/*
 * A singleton helper that reads the insets of the context's current window metrics through
 * WindowManager, which needs API 30, and wraps them in WindowInsetsCompat.
 */
package windowcompat

import android.content.Context
import android.view.WindowManager
import compat.WindowInsetsCompat

/**
 * Window lookups that need API 30.
 */
class ContextHelperApi30 private constructor() {

    /** The insets of the context's current window metrics. */
    fun currentWindowInsets(context: Context): WindowInsetsCompat =
        WindowInsetsCompat(context.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets)

    companion object {
        @JvmField
        val INSTANCE = ContextHelperApi30()
    }
}
