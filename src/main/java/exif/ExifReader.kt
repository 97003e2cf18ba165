/*
 * Parses the EXIF metadata of a stream once, at construction, and then maps the orientation tag to
 * clockwise degrees. A missing tag defaults to normal, which gives 0.
 */
package exif

import android.media.ExifInterface
import java.io.InputStream

/** Reads an image's EXIF orientation. */
class ExifReader(input: InputStream) {
    private val exif = ExifInterface(input)

    /** The clockwise rotation the orientation asks for: 0, 90, 180 or 270. */
    fun rotationDegrees(): Int = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        // The mirrored orientations (transverse, vertical flip and transpose) map to 90, 180 and
        // 270. Only their rotation part is returned, and the mirroring is not reported.
        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSVERSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE -> 270
        else -> 0
    }
}
