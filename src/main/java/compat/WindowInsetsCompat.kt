package compat

import android.view.WindowInsets

/**
 * A window's insets; null insets stand for none.
 */
class WindowInsetsCompat(val insets: WindowInsets?)
