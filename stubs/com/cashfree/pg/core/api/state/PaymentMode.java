// Stand-in for the payment gateway SDK's payment modes.
package com.cashfree.pg.core.api.state;

public enum PaymentMode {
    CARD,
    NET_BANKING,
    QR_CODE,
    UPI_COLLECT,
    UPI_INTENT
}
