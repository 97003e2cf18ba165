/*
 * Turns an enum constant into its ordinal and returns a boxed Int as it is; anything else throws
 * ClassCastException.
 */
package enums

object EnumOrdinals {
    /** The ordinal of an enum constant; a number stands for itself. */
    @JvmStatic
    fun ordinal(kind: Any): Int = if (kind is Enum<*>) kind.ordinal else kind as Int
}
