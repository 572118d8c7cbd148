/*
 * Exercises the deposit screen against the stub server with one logged-in member. The member's
 * State.Member record is kept in a field, so tests read the balance the server changes directly.
 * The tests order a deposit ticket, reopen the screen to see the saved ticket notice, confirm or
 * delete the ticket, refuse a typed amount out of range, and check and then apply a coupon.
 * Results are checked on the server's ticket list and member, on the notice card, and in
 * CustomerPrefs and the chat database.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.model.ChatItem;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {
    private StubServer server;
    /**
     * The server's own record for the logged-in member. The asserts read its balance after the
     * server has credited it.
     */
    private State.Member member;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and shows the screen, then drains the main looper so that work posted during creation
     * has run before the caller looks at views.
     */
    private DepositActivity open() {
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first server ticket of this member that has the given status, or null if there
     * is none. The deletion test polls it until the ticket exists.
     */
    private State.Ticket ticket(String status) {
        for (State.Ticket t : server.state().tickets) if (t.member.equals(member.username) && t.status.equals(status)) return t;
        return null;
    }

    /**
     * Reads the text of a dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void depositOrderOpensATicketThatSurvivesARestartAndConfirmingItCreditsTheBalance() {
        DepositActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner_bank)).setSelection(1);
        // Orders with the bank at spinner position 1, which the server records as BRI. The nominal
        // is left at its default, which the chat message below shows as 50000.
        activity.findViewById(R.id.isi_deposit).performClick();

        TestSupport.waitUntil(() -> activity.findViewById(R.id.card_notif).getVisibility() == View.VISIBLE);
        State.Ticket ticket = ticket("open");
        assertEquals("BRI", ticket.bank);
        // The ticket amount lies strictly between 50000 and 50500 rather than at 50000, so only
        // the range is checked.
        assertTrue(ticket.amount > 50000 && ticket.amount < 50500);
        String text = ((TextView) activity.findViewById(R.id.card_notif_text)).getText().toString();
        assertTrue(text.contains("Tiket deposit " + ticket.id));
        // The notice text is stored under tiket_isi_deposit, and the reopened screen below shows
        // that same text.
        assertEquals(text, CustomerPrefs.getInstance().getString("tiket_isi_deposit"));
        // the own message is stored as sent (without the PIN), the operator's answer after it
        ArrayList<ChatItem> chats = AppDatabase.getInstance().getChatMessages(100, null, "trx");
        // Index 0 is the member's own command and index 1 the operator's reply, so the chats come
        // back with the own message first.
        assertEquals("TIKET.50000.BRI.{pin}", chats.get(0).getMessage());
        assertEquals(member.username, chats.get(0).getSender());
        assertTrue(chats.get(1).getMessage().startsWith("Tiket deposit " + ticket.id));

        // A second instance shows the same notice when checked right after start, without waiting
        // on the server.
        DepositActivity reopened = open();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.card_notif).getVisibility());
        assertEquals(text, ((TextView) reopened.findViewById(R.id.card_notif_text)).getText().toString());

        reopened.findViewById(R.id.card_notif_konfirmasi).performClick();
        TestSupport.waitUntil(() -> reopened.findViewById(R.id.card_notif).getVisibility() == View.GONE);
        assertEquals("lunas", ticket.status);
        // The balance grows by exactly the ticket amount from the 500000 the member starts with.
        assertEquals(500000 + ticket.amount, member.balance, 0.001);
        // Confirming clears the stored notice to an empty string.
        assertEquals("", CustomerPrefs.getInstance().getString("tiket_isi_deposit"));
    }

    @Test
    public void deletingTheTicketCancelsIt() {
        DepositActivity activity = open();
        // No bank is chosen here; the default selections are enough to open a ticket.
        activity.findViewById(R.id.isi_deposit).performClick();
        // Waits on both the server ticket and the card, since either one may be ready first.
        TestSupport.waitUntil(() -> ticket("open") != null && activity.findViewById(R.id.card_notif).getVisibility() == View.VISIBLE);
        State.Ticket ticket = ticket("open");

        activity.findViewById(R.id.hapus_tiket).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.card_notif).getVisibility() == View.GONE);
        assertEquals("batal", ticket.status);
        // The balance stays at the starting 500000, so cancelling credits nothing.
        assertEquals(500000, member.balance, 0.001);
    }

    @Test
    public void aTypedAmountOutsideTheConfiguredRangeIsRefused() {
        DepositActivity activity = open();
        Spinner nominal = activity.findViewById(R.id.spinner_nominal);
        // Choosing the last nominal entry makes the free-amount field visible.
        nominal.setSelection(nominal.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = activity.findViewById(R.id.input_nominal);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("5000");
        activity.findViewById(R.id.isi_deposit).performClick();
        // Idling lets the refusal dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Silakan masukkan nominal antara Rp 10.000"));
        // No ticket reached the server, so the refused amount never produced an order.
        assertEquals(0, server.state().tickets.size());
    }

    @Test
    public void aCouponIsCheckedThenAppliedAndAnUnknownCodeIsRefused() {
        DepositActivity activity = open();
        EditText code = activity.findViewById(R.id.kode_voucher);
        TextView detail = activity.findViewById(R.id.detail_voucher);
        code.setText("HEMAT10");
        // HEMAT10 is a code the server accepts; checking it shows its details and the use button
        // before anything is applied.
        activity.findViewById(R.id.cek_voucher).performClick();
        TestSupport.waitUntil(() -> detail.getVisibility() == View.VISIBLE);
        assertTrue(detail.getText().toString().contains("HEMAT10"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gunakan_voucher).getVisibility());

        activity.findViewById(R.id.gunakan_voucher).performClick();
        // The code field is emptied once the coupon has been applied, which is what the wait keys
        // on.
        TestSupport.waitUntil(() -> code.getText().length() == 0);
        // Applying the coupon raises the starting 500000 by 10000.
        assertEquals(510000, member.balance, 0.001);
        assertEquals(View.GONE, detail.getVisibility());

        code.setText("NGACO");
        activity.findViewById(R.id.cek_voucher).performClick();
        // Waits until the latest dialog is showing and its message names the unknown code.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).contains("NGACO"));
        assertEquals(View.GONE, detail.getVisibility());
        // The balance is unchanged from its value after the first coupon.
        assertEquals(510000, member.balance, 0.001);
    }
}
