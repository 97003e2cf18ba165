/*
 * A one-method callback handed a list of payment event records, whose elements may be null.
 */
package callbacks

import analyticsdb.PaymentEventRecord

/** Receives the payment events read from the analytics store. */
interface PaymentEventsCallback {
    fun onEvents(events: List<PaymentEventRecord?>)
}
