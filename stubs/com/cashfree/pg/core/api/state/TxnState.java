// Stand-in for the payment gateway SDK's transaction states.
package com.cashfree.pg.core.api.state;

public enum TxnState {
    NEW,
    PENDING,
    SUCCESS
}
