// Stand-in for the payment gateway SDK's native checkout screen: the saved-cards container, the
// UPI, phone and card forms, the dialogs and the chosen payment option that the tasks work on.
package com.cashfree.pg.ui.hidden.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.google.android.material.textfield.TextInputLayout;

import savedcards.SavedCardsSection;
import verification.VerificationDialog;

public class CashfreeNativeCheckoutActivity extends Activity implements VerificationDialog.Listener {
    /** The saved cards' container. */
    public LinearLayout d;
    public UpiForm f;
    public PhoneForm i;
    public CardForm j;
    public SavedCardsSection l;
    public CFTheme n = new CFTheme();
    public VerificationDialog t;
    /** The progress dialog. */
    public Dialog u;
    /** The chosen payment option. */
    public PaymentOption y;

    public CFErrorResponse error;
    public String verifiedOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        d = new LinearLayout(this);
        f = new UpiForm(this);
        i = new PhoneForm(this);
        j = new CardForm(this);
        root.addView(d);
        root.addView(f.upiIdLayout);
        root.addView(i.phoneLayout);
        root.addView(j.holderNameLayout);
        root.addView(j.cardNumberLayout);
        setContentView(root);
        u = new Dialog(this);
    }

    /** Ends the checkout with the error. */
    public void m(CFErrorResponse error) {
        this.error = error;
        finish();
    }

    @Override
    public void onPVVerified(String orderId) {
        verifiedOrderId = orderId;
    }

    public static class UpiForm {
        public final TextInputLayout upiIdLayout;

        UpiForm(Context context) {
            upiIdLayout = new TextInputLayout(context);
        }
    }

    public static class PhoneForm {
        public final TextInputLayout phoneLayout;

        PhoneForm(Context context) {
            phoneLayout = new TextInputLayout(context);
        }
    }

    public static class CardForm {
        public final TextInputLayout holderNameLayout;
        public final TextInputLayout cardNumberLayout;

        CardForm(Context context) {
            holderNameLayout = new TextInputLayout(context);
            cardNumberLayout = new TextInputLayout(context);
        }
    }

    public static class PaymentOption {
        public final PaymentMode paymentMode;
        public final String name;
        public final String id;

        public PaymentOption(PaymentMode paymentMode, String name, String id) {
            this.paymentMode = paymentMode;
            this.name = name;
            this.id = id;
        }
    }
}
