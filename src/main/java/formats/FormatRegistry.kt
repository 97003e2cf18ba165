/*
 * Builds one FormatHandler per Bitmap.CompressFormat constant at class load, keyed by ordinal. A
 * lookup with a format's ordinal finds its handler, and an unknown ordinal gives null.
 */
package formats

import android.graphics.Bitmap
import compress.FormatHandler

object FormatRegistry {
    /** One handler per compress format the platform offers, keyed by the format's ordinal. */
    @JvmField
    val handlers: Map<Int, FormatHandler> = Bitmap.CompressFormat.values().associate { it.ordinal to FormatHandler(it) }
}
