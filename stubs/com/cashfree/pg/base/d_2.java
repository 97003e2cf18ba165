// Stand-in for the payment gateway SDK's boolean callback.
package com.cashfree.pg.base;

public interface d_2 {
    void a(boolean value);
}
