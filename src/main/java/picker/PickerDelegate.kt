/*
 * Holds the listener that receives the list of picked images, which may be null.
 */
package picker

/** Hands picked images to its listener. */
class PickerDelegate(@JvmField val listener: Listener) {

    interface Listener {
        fun onResult(images: List<Any?>?)
    }
}
