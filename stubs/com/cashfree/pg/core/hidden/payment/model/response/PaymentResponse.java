// Stand-in for the payment gateway SDK's payment response.
package com.cashfree.pg.core.hidden.payment.model.response;

public class PaymentResponse {
}
