/*
 * Exercises MutasiSaldoActivity, the balance-history list, against a StubServer with the seeded
 * member logged in through MemberSession. Each test books rows on the server, opens the activity
 * and waits for the RecyclerView adapter to reach an expected count. One test covers paging and
 * the keyword and member filters. The other covers the per-row menu, which either copies a row's
 * text to the clipboard or opens CetakStrukActivity for its receipt.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MutasiSaldoActivityTest {
    private StubServer server;
    private State.Member member;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and logs in member 081234567890. Its balance starts at Rp
        // 500.000, as the copied text later shows.
        server = TestSupport.startServer();
        member = MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MutasiSaldoActivity open() {
        MutasiSaldoActivity activity = Robolectric.buildActivity(MutasiSaldoActivity.class).setup().get();
        // Drains the main looper so work posted during setup runs before the test inspects the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MutasiSaldoActivity activity) {
        return activity.findViewById(R.id.rv);
    }

    @Test
    public void theHistoryOfTheRangeLoadsPageByPageAndNarrowsByKeywordAndMember() {
        // Eleven purchases plus one incoming transfer give this member 12 rows. The deposit booked
        // for M1002 belongs to another member, so it is not in the default list; otherwise the
        // count would reach 13.
        for (int i = 1; i <= 11; i++) server.state().book(member, "pembelian", "Telkomsel 10.000 ke 08120000000" + i, -10550, null);
        server.state().book(member, "transfer_masuk", "Terima saldo dari M1003", 5000, null);
        server.state().book(server.state().member("M1002"), "deposit", "Deposit tiket TD1 via BRI", 20000, null);

        MutasiSaldoActivity activity = open();
        RecyclerView rv = list(activity);
        // The first page holds 10 rows. Scrolling to the last of them loads the next page, which
        // adds the remaining 2 rows for 12.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        rv.smoothScrollToPosition(9);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 12);

        ((EditText) activity.findViewById(R.id.keyword)).setText("terima");
        // The keyword "terima" leaves only the incoming transfer row.
        activity.findViewById(R.id.tampilkan).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        ((EditText) activity.findViewById(R.id.keyword)).setText("");
        ((EditText) activity.findViewById(R.id.member)).setText("M1002");
        // With the keyword cleared and the member field set to M1002, the list shows that member's
        // single deposit row. This shows that the member field switches to another member's
        // history.
        activity.findViewById(R.id.tampilkan).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // Scrolling to 0 and idling lays out the row, so findViewHolderForAdapterPosition returns
        // a holder instead of null.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deskripsi_mutasi)).getText().toString().contains("Deposit tiket TD1"));
    }

    @Test
    public void aRowIsCopiedOrItsReceiptPrinted() {
        // The row is booked with trx id TRX9001 so it can be printed. The returned row supplies
        // the date that the copied text must contain.
        State.Mutasi row = server.state().book(member, "pembelian", "Telkomsel 10.000 ke 081200000001", -10550, "TRX9001");
        MutasiSaldoActivity activity = open();
        RecyclerView rv = list(activity);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The row's more button opens a MaterialDialog list in which position 0 copies and
        // position 1 prints. The looper is idled so the dialog's list lays out its items before
        // one is clicked.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        RecyclerView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("TRX9001: Telkomsel 10.000 ke 081200000001\n" + row.date));
        // The purchase of 10550 is taken from 500000, leaving 500000 - 10550 = 489450, written
        // with dot thousands separators.
        assertTrue(copied.contains("Rp 10.550, Saldo: Rp 500.000 -> Rp 489.450"));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(CetakStrukActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("TRX9001", print.getStringExtra("trx_id"));
        // The print intent asks for the receipt of a purchase with struk_lokal false.
        assertFalse(print.getBooleanExtra("struk_lokal", true));
        assertTrue(print.getBooleanExtra("pembelian", false));
    }
}
