// Stand-in for the payment gateway SDK's checkout theme.
package com.cashfree.pg.core.api;

public class CFTheme {
}
