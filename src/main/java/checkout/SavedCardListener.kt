package checkout

import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity

/** Hears the saved-card callbacks on behalf of the checkout activity. */
class SavedCardListener(@JvmField val activity: CashfreeNativeCheckoutActivity)
