/*
 * A one-method source of a value, possibly null, which may throw instead of returning.
 */
package callbacks

/** Supplies a value, or throws. */
interface ResultSupplier {
    fun supply(): Any?
}
