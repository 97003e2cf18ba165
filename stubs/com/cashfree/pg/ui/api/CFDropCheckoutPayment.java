// Stand-in for the payment gateway SDK's drop-in checkout payment.
package com.cashfree.pg.ui.api;

import com.cashfree.pg.core.api.CFSession;

public class CFDropCheckoutPayment {
    public final CFSession cfSession;

    public CFDropCheckoutPayment(CFSession cfSession) {
        this.cfSession = cfSession;
    }
}
