/*
 * Exercises the checkout side of PaymentTaskRunnable, which picks its work from the numeric id it
 * is given and applies the argument to the item. Each test builds a fresh checkout activity, calls
 * one id directly, and checks the visible result: handler fields, saved-card rows, dialogs, field
 * errors, analytics events and the activity's finishing state. Failure cases go through the fail
 * helper, which also clears the events, selects a payment option and sets a transaction id. The
 * static analytics list and the persistence singleton outlive each test, so setUp and tearDown
 * reset them around every case.
 */
package checkout;

import static com.cashfree.pg.core.hidden.analytics.UserEvents.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.card.vault.SavedCardsResponse;
import com.cashfree.pg.core.api.card.vault.SavedCardsResponse.SavedCards;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.payment.handler.*;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.hidden.checkout.CashfreeNativeCheckoutActivity;
import com.google.android.material.textfield.TextInputLayout;
import java.io.ByteArrayOutputStream;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import payment.async.PaymentTaskRunnable;
import savedcards.SavedCardsSection;
import verification.VerificationDialog;
import verification.VerificationTask;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTasksTest {
    /**
     * Fresh activity for each test, built through create, start and resume, so its views and
     * dialogs exist before any task runs.
     */
    private CashfreeNativeCheckoutActivity a;

    @Before
    public void setUp() {
        // AnalyticsUtil.events is static and survives between tests, so event indexes in the
        // assertions only line up once it is cleared.
        AnalyticsUtil.events.clear();
        a = Robolectric.buildActivity(CashfreeNativeCheckoutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The persistence instance is a singleton, so a transaction id or a status left by one
        // test would leak into the next without this reset.
        CFPersistence.getInstance().setTxnID(null);
        CFPersistence.getInstance().setStatus(TxnState.NEW);
    }

    /**
     * Runs the task synchronously on the test thread, so its effects can be asserted right after
     * the call.
     */
    private static void run(Object item, int id, Object arg) {
        new PaymentTaskRunnable(item, id, arg).run();
    }

    /**
     * Fails unless the event at position i has the expected kind, then returns that event's
     * property map for further checks.
     */
    private Map<String, String> event(int i, UserEvents kind) {
        assertEquals(kind, AnalyticsUtil.events.get(i).getKey());
        return AnalyticsUtil.events.get(i).getValue();
    }

    /**
     * Clears earlier events so index 0 is this failure's first event, selects the payment option
     * the handler reports on, and sets the transaction id "txn" so the tests can see whether
     * handling cleared it.
     */
    private CFErrorResponse fail(PaymentMode mode, String name, String code) {
        AnalyticsUtil.events.clear();
        a.y = new CashfreeNativeCheckoutActivity.PaymentOption(mode, name, "opt");
        CFPersistence.getInstance().setTxnID("txn");
        CFErrorResponse e = new CFErrorResponse(code, "msg");
        // Id 24 delivers the error response to a CheckoutListener bound to the activity.
        run(new CheckoutListener(a), 24, e);
        // Runs whatever the failure handling posted to the main looper, so field errors and events
        // are in place before the caller asserts.
        ShadowLooper.idleMainLooper();
        return e;
    }

    /**
     * Wraps each id in a SavedCards, delivers the list with id 22, and returns the section the
     * activity holds in a.l afterwards.
     */
    private SavedCardsSection cards(String... ids) {
        List<SavedCards> list = new ArrayList<>();
        for (String id : ids) list.add(new SavedCards(id));
        run(a, 22, new SavedCardsResponse(list));
        return a.l;
    }

    /**
     * Reads the text of the i-th child, which must be a TextView or the cast throws.
     */
    private static String text(ViewGroup g, int i) {
        return ((TextView) g.getChildAt(i)).getText().toString();
    }

    /**
     * Ids 15, 16 and 17 each store the same response object on their handler type; assertSame
     * proves no copy is made.
     */
    @Test
    public void responseReachesEachHandler() {
        PaymentResponse r = new PaymentResponse();
        CFCardPaymentHandler card = new CFCardPaymentHandler();
        CFPayLaterPaymentHandler later = new CFPayLaterPaymentHandler();
        CFUpiIntentPaymentHandler upi = new CFUpiIntentPaymentHandler();
        run(card, 15, r);
        run(later, 16, r);
        run(upi, 17, r);
        assertSame(r, card.response);
        assertSame(r, later.response);
        assertSame(r, upi.response);
    }

    /**
     * Two activities are registered for ACTION_VIEW, one with the upi scheme and one with https,
     * so only the upi one may be reported.
     */
    @Test
    public void installedUpiAppsReachCallback() {
        ComponentName upiApp = new ComponentName("com.upi.app", "com.upi.app.Pay");
        ComponentName browser = new ComponentName("com.web.app", "com.web.app.Open");
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addDataScheme("upi");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        var pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(upiApp);
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(upiApp, upi);
        pm.addIntentFilterForActivity(browser, web);
        List<String> got = new ArrayList<>();
        // The two-argument constructor queries the package manager and hands the callback package
        // names, not activity names.
        new PaymentTaskRunnable(a, got::addAll).run();
        // The https handler is left out, and the result holds one package name, not a
        // ComponentName.
        assertEquals(List.of("com.upi.app"), got);
    }

    /**
     * Id 20 decodes the given bytes into the image view; the 3 by 2 size checks the bitmap is not
     * rescaled.
     */
    @Test
    public void imageBytesAreShown() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 together with PNG gives a lossless encoding, so the decoded bitmap keeps its
        // 3 by 2 dimensions exactly.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        CFNetworkImageView view = new CFNetworkImageView(a);
        run(view, 20, out.toByteArray());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
    }

    /**
     * The first list creates a section and adds its container as the only child of a.d; the second
     * list reuses that section without adding rows.
     */
    @Test
    public void savedCardsSectionIsBuiltOnce() {
        SavedCardsSection s = cards("c1", "c2");
        assertEquals(1, a.d.getChildCount());
        assertSame(s.container, a.d.getChildAt(0));
        // Rows follow list order, so the second row shows the second id.
        assertEquals("c2", text(s.container, 1));
        assertSame(s, cards("c3", "c4", "c5"));
        assertEquals(1, a.d.getChildCount());
        // Still two rows after the three-card response, so the later list is ignored rather than
        // merged.
        assertEquals(2, s.container.getChildCount());
    }

    @Test
    public void deletingCardRemovesLastMatchingRow() {
        // A duplicated id shows which of the matching rows a delete removes.
        SavedCardsSection s = cards("A", "B", "A");
        SavedCards firstA = s.cards.get(0);
        a.u.show();
        // Id 25 deletes by card id and also dismisses the dialog a.u.
        run(new SavedCardListener(a), 25, "A");
        assertFalse(a.u.isShowing());
        // With ids A, B, A, deleting "A" takes the entry at index 2, so the first A stays at index
        // 0 and B becomes the last row.
        assertSame(firstA, s.cards.get(0));
        assertEquals(2, s.cards.size());
        assertEquals("B", text(s.container, 1));
        // An id with no match changes nothing.
        run(new SavedCardListener(a), 25, "none");
        assertEquals(2, s.container.getChildCount());
        run(new SavedCardListener(a), 25, "A");
        // The container stays visible while any row remains; it becomes GONE only when the last
        // row is removed.
        assertEquals(View.VISIBLE, s.container.getVisibility());
        run(new SavedCardListener(a), 25, "B");
        assertEquals(0, s.container.getChildCount());
        assertEquals(View.GONE, s.container.getVisibility());
    }

    /**
     * Id 23 dismisses a.u and the dialog stored in a.t, then stores and shows a new dialog whose
     * first content child carries the message.
     */
    @Test
    public void verificationMessageReplacesDialog() {
        VerificationDialog old = new VerificationDialog(a, "old", a.n, a);
        old.show();
        a.t = old;
        a.u.show();
        run(new CheckoutListener(a), 23, "Verifying payment");
        ShadowLooper.idleMainLooper();
        assertFalse(a.u.isShowing());
        assertFalse(old.isShowing());
        assertTrue(a.t != old && a.t.isShowing());
        ViewGroup content = a.t.findViewById(android.R.id.content);
        assertEquals("Verifying payment", text(content, 0));
        VerificationDialog shown = a.t;
        // Once the activity is finishing, the same id still swaps in a new dialog but does not
        // show it, and the previous one is dismissed.
        a.finish();
        run(new CheckoutListener(a), 23, "again");
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isShowing());
        assertTrue(a.t != shown && !a.t.isShowing());
    }

    /**
     * Id 28 on a VerificationTask hands the payment's session order id to the dialog's listener
     * after setting the status.
     */
    @Test
    public void verifiedSetsSuccessBeforeListenerThenCloses() {
        List<Object> heard = new ArrayList<>();
        VerificationDialog d = new VerificationDialog(a, "m", a.n, orderId -> {
            // The status is read inside the listener, so it proves SUCCESS is stored before the
            // listener is called.
            heard.add(CFPersistence.getInstance().getStatus());
            heard.add(orderId);
        });
        d.show();
        run(new VerificationTask(d), 28, new CFDropCheckoutPayment(new CFSession("order_1")));
        assertEquals(List.of(TxnState.SUCCESS, "order_1"), heard);
        assertFalse(d.isShowing());
    }

    /**
     * Each row gives mode, error code, the field layout expected to show the error, its message,
     * and the analytics payment_mode name.
     */
    @Test
    public void errorCodesMarkTheirField() {
        Object[][] cases = {
                {PaymentMode.UPI_COLLECT, "invalid_upi_id", a.f.upiIdLayout, "Please enter a valid upi id.", "UPI"},
                {PaymentMode.NET_BANKING, "PHONE_NOT_ELIGIBLE", a.i.phoneLayout,
                        "Phone number given not eligible for payment method", "NET_BANKING"},
                {PaymentMode.CARD, "Invalid_Card_Holder_Name", a.j.holderNameLayout, "Enter valid card holder's name.", "CARD"},
                {PaymentMode.CARD, "INVALID_CARD_NUMBER", a.j.cardNumberLayout, "Enter a valid card number.", "CARD"}};
        for (Object[] c : cases) {
            fail((PaymentMode) c[0], "Visa", (String) c[1]);
            TextInputLayout field = (TextInputLayout) c[2];
            assertEquals(c[3], field.getError().toString());
            assertTrue(field.isErrorEnabled());
            // A field error yields exactly two events: a processing error carrying code and
            // message, then a payment end marked cancelled.
            assertEquals(2, AnalyticsUtil.events.size());
            Map<String, String> err = event(0, cfevent_payment_processing_error);
            assertEquals(c[4], err.get("payment_mode"));
            assertEquals(c[1], err.get("error_code"));
            assertEquals("msg", err.get("error_message"));
            assertEquals("cancelled", event(1, cfevent_payment_ended).get("payment_attempt_status"));
        }
        // Field errors keep checkout open: no error is stored and the activity keeps running.
        assertNull(a.error);
        assertFalse(a.isFinishing());
    }

    /**
     * A cancelling code records one payment-end event with status cancelled and clears the
     * transaction id.
     */
    @Test
    public void cancelledKindsRecordCancelled() {
        fail(PaymentMode.QR_CODE, "GPay", "user_aborted");
        // QR_CODE is reported as mode UPI with channel QR, and the option's name goes into
        // payment_method.
        assertEquals(Map.of("payment_mode", "UPI", "channel", "QR", "payment_method", "GPay",
                "payment_attempt_status", "cancelled"), event(0, cfevent_payment_ended));
        fail(PaymentMode.CARD, "", "PAYMENT_CANCELLED");
        // With an empty name the payment_method key is left out, and no channel is added for CARD.
        assertEquals(Map.of("payment_mode", "CARD", "payment_attempt_status", "cancelled"),
                event(0, cfevent_payment_ended));
        assertEquals(1, AnalyticsUtil.events.size());
        assertNull(CFPersistence.getInstance().getTxnID());
        assertFalse(a.isFinishing());
    }

    /**
     * Any code not mapped to a field or a cancel, an unknown one included, marks the attempt
     * failed, stores the error and finishes the activity.
     */
    @Test
    public void otherCodesFailAndEndCheckout() {
        for (String code : new String[] {"PAYMENT_FAILED", "no_such_code"}) {
            CFErrorResponse e = fail(PaymentMode.UPI_INTENT, "PhonePe", code);
            // UPI_INTENT is reported as mode UPI with channel INTENT.
            assertEquals(Map.of("payment_mode", "UPI", "channel", "INTENT", "payment_method", "PhonePe",
                    "payment_attempt_status", "failed"), event(0, cfevent_payment_ended));
            assertEquals(1, AnalyticsUtil.events.size());
            assertNull(CFPersistence.getInstance().getTxnID());
            assertSame(e, a.error);
            assertTrue(a.isFinishing());
        }
    }
}
