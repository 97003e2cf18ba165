/*
 * A one-method callback handed a loaded Typeface, or null when there is none.
 */
package typeface

import android.graphics.Typeface

/** Receives a loaded typeface, or null. */
interface TypefaceCallback {
    fun onTypeface(typeface: Typeface?)
}
