// Stand-in for the payment gateway SDK's payment handler: it keeps the response it is handed.
package com.cashfree.pg.core.hidden.payment.handler;

import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;

public class CFCardPaymentHandler {
    public PaymentResponse response;

    public static void a(CFCardPaymentHandler handler, PaymentResponse response) {
        handler.response = response;
    }
}
