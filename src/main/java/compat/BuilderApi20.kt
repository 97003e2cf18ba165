/*
 * The base insets builder: build always returns a wrapper whose insets are null.
 */
package compat

/**
 * Builds insets before API 29, where the platform has no public insets builder: none are held.
 */
open class BuilderApi20 {
    open fun build(): WindowInsetsCompat = WindowInsetsCompat(null)
}
