/*
 * A dialog whose content, set on construction, is one TextView showing the message. The theme and
 * listener are stored as given, and the listener takes an order id.
 */
package verification

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.cashfree.pg.core.api.CFTheme

/** Shows a payment verification message; its listener hears when the payment is verified. */
class VerificationDialog(
    activity: Activity,
    message: String?,
    val theme: CFTheme?,
    @JvmField val listener: Listener
) : Dialog(activity) {

    init {
        setContentView(TextView(activity).apply { text = message })
    }

    interface Listener {
        fun onPVVerified(orderId: String?)
    }
}
