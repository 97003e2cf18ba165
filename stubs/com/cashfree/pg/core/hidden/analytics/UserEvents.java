// Stand-in for the payment gateway SDK's analytics event names.
package com.cashfree.pg.core.hidden.analytics;

public enum UserEvents {
    cfevent_payment_processing_error,
    cfevent_payment_ended
}
