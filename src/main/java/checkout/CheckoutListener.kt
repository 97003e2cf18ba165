package checkout

import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity

/** Hears the checkout's payment callbacks on behalf of its activity. */
class CheckoutListener(@JvmField val activity: CashfreeNativeCheckoutActivity)
