/*
 * Overrides build to wrap the empty WindowInsets made by the platform builder, which needs API 29.
 */
package compat

import android.view.WindowInsets

/**
 * Builds empty insets with the platform's builder, from API 29.
 */
open class BuilderApi29 : BuilderApi20() {
    override fun build(): WindowInsetsCompat = WindowInsetsCompat(WindowInsets.Builder().build())
}
