/*
 * Compresses image bytes into the one Bitmap format fixed at construction, which is why
 * FormatRegistry keeps one instance per format. compress decodes the bytes and scales them toward
 * the requested box, optionally cutting the centre. It then rotates the image and re-encodes it
 * into a buffer, lowering the quality step by step, and copies only that buffer to the output
 * stream.
 */
package compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Compresses images into one format: decodes, scales to the target size, rotates and encodes.
 */
class FormatHandler(val format: Bitmap.CompressFormat) {

    /**
     * Scales the decoded image to [width] x [height]: filling it and cutting the overflow off the
     * centre when [crop] is set, else fitting the whole image inside it. Then rotates it clockwise
     * by [rotation] degrees and encodes it at [quality]; while the result is over [maxSize] bytes
     * (when above 0), the quality drops by 10.
     */
    fun compress(
        context: Context,
        bytes: ByteArray,
        out: OutputStream,
        width: Int,
        height: Int,
        maxSize: Int,
        rotation: Int,
        crop: Boolean,
        quality: Int
    ) {
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("The bytes are not an image.")
        val scaleX = width.toFloat() / source.width
        val scaleY = height.toFloat() / source.height
        // Example: a 4000x3000 source for an 800x800 box gives scaleX 0.2 and scaleY about 0.267.
        // Crop takes 0.267, so the shorter side fills the box (1067x800), and the crop offset is
        // then (1067-800)/2 = 133 on x. Fit takes 0.2, giving 800x600. A scale above 1 enlarges
        // small sources.
        val scale = if (crop) max(scaleX, scaleY) else min(scaleX, scaleY)
        // The max(1, ...) floor keeps each side at least one pixel when a tiny scale rounds down
        // to 0, which createScaledBitmap would reject.
        val scaled = Bitmap.createScaledBitmap(
            source,
            max(1, (source.width * scale).roundToInt()),
            max(1, (source.height * scale).roundToInt()),
            true
        )
        val sized = if (crop) {
            val cropWidth = min(width, scaled.width)
            val cropHeight = min(height, scaled.height)
            Bitmap.createBitmap(scaled, (scaled.width - cropWidth) / 2, (scaled.height - cropHeight) / 2, cropWidth, cropHeight)
        } else {
            scaled
        }
        // Any multiple of 360, including 0 and -360, skips the matrix and keeps the bitmap. A
        // rotation of 90 or 270 swaps the width and height of the result.
        val rotated = if (rotation % 360 == 0) {
            sized
        } else {
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            Bitmap.createBitmap(sized, 0, 0, sized.width, sized.height, matrix, true)
        }
        val buffer = ByteArrayOutputStream()
        var currentQuality = quality
        // The loop encodes at least once, and each pass resets the buffer, so only the last
        // attempt remains. Example: at quality 90 with a limit never met, it encodes at 90, 80,
        // ..., 10 and stops when the quality reaches 0, so the still oversized output at 10 is
        // written. A maxSize of 0 or less means one pass.
        do {
            buffer.reset()
            rotated.compress(format, currentQuality, buffer)
            currentQuality -= 10
        } while (maxSize > 0 && buffer.size() > maxSize && currentQuality > 0)
        buffer.writeTo(out)
    }
}
