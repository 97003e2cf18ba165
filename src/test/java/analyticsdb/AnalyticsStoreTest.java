/*
 * Robolectric tests of the analytics task runnable, driven by task id. Id 8 stores a user event, 7
 * stores a payment event, 6 reports whether any payment event exists, and 9 reads payment events
 * with their details. The tests inspect the tables directly through a writable handle and
 * DatabaseUtils, and check failures through the log that Robolectric captures.
 */
package analyticsdb;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import payment.async.PaymentTaskRunnable;
import shared.Holder;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsStoreTest {
    final AnalyticsDbHelper helper = new AnalyticsDbHelper(RuntimeEnvironment.getApplication());
    final Holder holder = new Holder(helper, null);
    final SQLiteDatabase db = helper.getWritableDatabase();
    final List<Object> heard = new ArrayList<>();

    /**
     * Calls run directly instead of posting the task, so the assertions that follow see its
     * effects.
     */
    void run(int id, Object arg) {
        new PaymentTaskRunnable(holder, id, arg).run();
    }

    /**
     * Builds a payment event whose every field ends in t. For example, payment(5) has id "e5" and
     * timestamp base + 5, so timestamp order equals t order.
     */
    static PaymentEventRecord payment(int t) {
        return new PaymentEventRecord("e" + t, "env" + t, "sdk" + t, "src" + t, "req" + t, "rel" + t, "ctx" + t,
                1_700_000_000_000L + t, null);
    }

    long rows(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void userEventIsStoredOncePerIdAndNotForAnEmptyId() {
        // A free_ram above Int.MAX_VALUE checks that the INTEGER column keeps the full long value.
        UserEventRecord event = new UserEventRecord("u1", "open", "wifi", 3_000_000_000L, "{}", 42L);
        run(8, event);
        run(8, event);
        // The repeat of u1 and the event with an empty id are both dropped, so exactly one row
        // remains.
        run(8, new UserEventRecord("", "empty", "lte", 1L, null, 1L));
        assertEquals(1, rows("USER_EVENT"));
        assertEquals("u1|open|wifi|3000000000|{}|42", DatabaseUtils.stringForQuery(db,
                "SELECT _id||'|'||name||'|'||network_type||'|'||free_ram||'|'||extra_params||'|'||timestamp FROM USER_EVENT",
                null));
    }

    @Test
    public void paymentEventIsStoredOnceHoweverOftenSent() {
        for (int i = 0; i < 3; i++) run(7, payment(5));
        // A payment event with a null id is not stored either.
        run(7, new PaymentEventRecord(null, "env", "sdk", "src", "req", "rel", "ctx", 1L, null));
        assertEquals(1, rows("PAYMENT_EVENT"));
    }

    @Test
    public void twentyOldestPaymentEventsComeBackInOrderWithTheirDetails() {
        for (int i = 0; i < 25; i++) {
            // Because 7 and 25 share no factor, i*7 mod 25 visits every t from 0 to 24 once, in
            // scrambled order (0, 7, 14, 21, 3, ...), so the read has to sort by timestamp rather
            // than by insertion order.
            int t = i * 7 % 25;
            run(7, payment(t));
            // Primary details exist for multiples of 3 and secondary details for even t. So events
            // 0 and 6 have both, 3 has only primary, 2 only secondary, and 1 neither.
            if (t % 3 == 0) db.execSQL("INSERT INTO PRIMARY_DETAILS VALUES (?, ?)", new Object[] {"e" + t, "p" + t});
            if (t % 2 == 0) db.execSQL("INSERT INTO SECONDARY_DETAILS VALUES (?, ?)", new Object[] {"e" + t, "s" + t});
        }
        run(9, (callbacks.PaymentEventsCallback) heard::add);
        assertEquals(1, heard.size());
        List<?> events = (List<?>) heard.get(0);
        // Only 20 of the 25 come back: those with t from 0 to 19, which have the oldest
        // timestamps.
        assertEquals(20, events.size());
        for (int t = 0; t < 20; t++) {
            PaymentEventRecord e = (PaymentEventRecord) events.get(t), x = payment(t);
            // Concatenation turns a missing detail into the text "null", so each comparison checks
            // both whether a detail is present and what it holds.
            assertEquals(x.getId() + x.getEnvironment() + x.getSdkVersion() + x.getSource() + x.getRequestId()
                    + x.getReleaseVersion() + x.getContexts() + x.getTimestamp() + (t % 3 == 0 ? "p" + t : null)
                    + (t % 2 == 0 ? "s" + t : null), e.getId() + e.getEnvironment() + e.getSdkVersion() + e.getSource()
                    + e.getRequestId() + e.getReleaseVersion() + e.getContexts() + e.getTimestamp()
                    + e.getPrimaryDetails() + e.getSecondaryDetails());
        }
    }

    @Test
    public void presenceCallbackHearsWhetherPaymentEventsExist() {
        com.cashfree.pg.base.d_2 callback = heard::add;
        run(6, callback);
        run(7, payment(1));
        run(6, callback);
        // The first check sees an empty table and hears false; the second sees the one inserted
        // event and hears true.
        assertEquals(List.of(false, true), heard);
    }

    @Test
    public void databaseFailuresAreLoggedAndDoNotEscape() {
        // With the table dropped, tasks 6, 7 and 9 each fail, each failure logs once under the
        // tag, and no callback hears anything.
        db.execSQL("DROP TABLE PAYMENT_EVENT");
        run(6, (com.cashfree.pg.base.d_2) heard::add);
        run(7, payment(1));
        run(9, (callbacks.PaymentEventsCallback) heard::add);
        assertTrue(heard.isEmpty());
        assertEquals(3, ShadowLog.getLogsForTag("CFAnalyticsDatabase").size());
        // A missing column stops reading but the callback still hears the rows read so far (none here).
        db.execSQL("CREATE TABLE PAYMENT_EVENT (_id TEXT, timestamp INTEGER)");
        db.execSQL("INSERT INTO PAYMENT_EVENT VALUES ('e1', 1)");
        run(9, (callbacks.PaymentEventsCallback) heard::add);
        // heard holds exactly one empty list, so the callback ran once, after the failed read.
        assertEquals(List.of(List.of()), heard);
        assertEquals(4, ShadowLog.getLogsForTag("CFAnalyticsDatabase").size());
    }
}
