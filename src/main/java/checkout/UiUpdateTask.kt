/*
 * A Runnable run on the UI thread that acts on the checkout activity according to its update code.
 * Only code 0 has an effect, and any other code does nothing.
 */
package checkout

import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity

/** A screen update run on the checkout's UI thread; update 0 dismisses the progress dialog. */
class UiUpdateTask(private val activity: CashfreeNativeCheckoutActivity, private val update: Int) : Runnable {

    override fun run() {
        if (update == 0) {
            activity.u.dismiss()
        }
    }
}
