/*
 * Maps a gateway error code to a Kind by upper-casing it in the root locale and looking up the
 * constant of that name. For example, "payment_failed" gives PAYMENT_FAILED, and a null code
 * throws NullPointerException.
 */
package bridge

import java.util.Locale

object ErrorCodeParser {
    /** The kind of error a gateway code names; an unknown code throws IllegalArgumentException. */
    @JvmStatic
    fun parse(code: String?): Kind = Kind.valueOf(code!!.uppercase(Locale.ROOT))

    /** Error kinds, in the order whose ordinals the checkout switches on. */
    enum class Kind {
        // Adding or reordering constants shifts the ordinals that callers switch on.
        INVALID_UPI_ID,
        PHONE_NOT_ELIGIBLE,
        PAYMENT_FAILED,
        INVALID_CARD_HOLDER_NAME,
        INVALID_CARD_NUMBER,
        PAYMENT_CANCELLED,
        USER_ABORTED,
    }
}
