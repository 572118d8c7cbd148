/*
 * Drives TransactionListFragment in a bare activity against a stub server with a logged-in member,
 * and seeds local transactions straight into AppDatabase. Helpers find the data ListView inside
 * the TableView, read the TransactionItem behind a row, open a row's menu and click one of its
 * entries, and search a view tree depth-first for a view of a given type and text. The tests cover
 * row order and the filter form, the top-up, detail and receipt entries of the menu, and a
 * complaint that is stored in the trx chat and sent to the server.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.franmontiel.fullscreendialog.FullScreenDialogFragment;
import com.google.android.material.chip.Chip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.model.ChatItem;
import app.model.TransactionItem;
import de.codecrafters.tableview.TableView;
import id.te.bisabayar.activity.CetakStrukActivity;
import id.te.bisabayar.activity.DetailTransaksiActivity;
import id.te.bisabayar.activity.MemberSession;
import id.te.bisabayar.activity.PulsaDataActivity;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TransactionListFragmentTest {
    private StubServer server;
    private State.Member member;
    /**
     * Set by open() and used to read the intents that the menu entries start.
     */
    private AppCompatActivity host;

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
     * Inserts a row with a fixed product, price and balance. Only the id, date, destination,
     * status, feature and category vary, and the serial and message come from the id, so TRX1 gets
     * SNTRX1 and "pesan TRX1".
     */
    private void store(String trxId, String date, String dest, String status, String fitur, String category) {
        AppDatabase.getInstance().insertTransaction(trxId, date, "T10", "Telkomsel 10.000", 10550, dest, status,
                "SN" + trxId, 489450, "pesan " + trxId, fitur, "", "", "", null, category);
    }

    /**
     * Hosts a new TransactionListFragment in the content frame and idles the looper, so the stored
     * rows are loaded before the caller reads the table.
     */
    private TransactionListFragment open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransactionListFragment list = new TransactionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * The TableView keeps its header and its data in child views. The first ListView child holds
     * the data rows, and a table without one fails the test.
     */
    private static ListView rows(TransactionListFragment list) {
        TableView<?> table = list.getView().findViewById(R.id.tableView);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof ListView) return (ListView) table.getChildAt(i);
        }
        throw new AssertionError("no data rows");
    }

    /**
     * The adapter items are the TransactionItem objects in display order.
     */
    private static TransactionItem row(TransactionListFragment list, int position) {
        return (TransactionItem) rows(list).getAdapter().getItem(position);
    }

    /** Taps a row and picks an entry of its menu. */
    private static void menu(TransactionListFragment list, int row, int entry) {
        ListView rows = rows(list);
        // Builds a fresh view for the row instead of using a laid-out one, then clicks its second
        // child cell, which opens the row's MaterialDialog menu.
        View cell = ((ViewGroup) rows.getAdapter().getView(row, null, rows)).getChildAt(1);
        cell.performClick();
        RecyclerView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Idling after the dialog appears lets the menu list lay out, so the entry's view holder
        // exists; the second idle runs whatever the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(entry).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first view that is an instance of type and, when text
     * is non-null, whose text equals it; otherwise it returns null. Because of the TextView cast,
     * text should be given only for TextView types such as Button.
     */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void storedTransactionsShowNewestFirstAndTheFilterNarrowsThem() {
        // TRX1 to TRX3 are inserted oldest first, with destinations ending 0001, 0002 and 0001 and
        // statuses success, pending and gagal.
        store("TRX1", "2026-01-05 10:00:00", "081200000001", "success", "pulsa-data", "pulsa");
        store("TRX2", "2026-02-10 10:00:00", "081200000002", "pending", "pulsa-data", "pulsa");
        store("TRX3", "2026-03-15 10:00:00", "081200000001", "gagal", "pulsa-data", "pulsa");
        TransactionListFragment list = open();
        assertEquals(3, rows(list).getAdapter().getCount());
        // The list is sorted by date with the newest first, so March's TRX3 leads and January's
        // TRX1 comes last.
        assertEquals("TRX3", row(list, 0).getTrxId());
        assertEquals("TRX1", row(list, 2).getTrxId());

        list.getView().findViewById(R.id.filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter form is a FullScreenDialogFragment on the list's child manager, under the tag
        // CARI_TRANSAKSI.
        FullScreenDialogFragment sheet = (FullScreenDialogFragment) list.getChildFragmentManager().findFragmentByTag("CARI_TRANSAKSI");
        View form = sheet.getView();
        ((EditText) form.findViewById(R.id.ed_id_tujuan)).setText("0001");
        ((EditText) form.findViewById(R.id.ed_tgl_awal)).setText("2026-01-01");
        ((EditText) form.findViewById(R.id.ed_tgl_akhir)).setText("2026-02-28");
        ((Chip) form.findViewById(R.id.status_success)).setChecked(true);
        // Applying destination 0001, the range from January 1 to February 28 and status success
        // leaves only TRX1. TRX3 falls outside the range, and TRX2 is pending with another
        // destination.
        find(form, Button.class, "Terapkan").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rows(list).getAdapter().getCount());
        assertEquals("TRX1", row(list, 0).getTrxId());
    }

    @Test
    public void aRowsMenuTopsUpAgainOpensTheDetailAndTheReceipt() {
        store("TRX1", "2026-01-05 10:00:00", "081200000001", "success", "pulsa-data", "pulsa");
        TransactionListFragment list = open();

        // Menu entry 0 is the top-up; it starts PulsaDataActivity filled in with the row's
        // destination and category.
        menu(list, 0, 0);
        Intent topup = shadowOf(host).getNextStartedActivity();
        assertEquals(PulsaDataActivity.class.getName(), topup.getComponent().getClassName());
        assertEquals("081200000001", topup.getStringExtra("destination"));
        assertEquals("pulsa", topup.getStringExtra("category"));

        // Entry 3 opens the detail screen. The test then builds that screen from the captured
        // intent to check its fields.
        menu(list, 0, 3);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailTransaksiActivity.class.getName(), detail.getComponent().getClassName());
        DetailTransaksiActivity screen = Robolectric.buildActivity(DetailTransaksiActivity.class, detail).setup().get();
        ListView fields = (ListView) find(screen.findViewById(R.id.tableView), ListView.class, null);
        ArrayList<String> shown = new ArrayList<>();
        // Each detail item is a String array joined with '=', so a label and its value can be
        // checked as one string such as "ID Trx=TRX1".
        for (int i = 0; i < fields.getAdapter().getCount(); i++) shown.add(String.join("=", (String[]) fields.getAdapter().getItem(i)));
        assertTrue(shown.contains("ID Trx=TRX1"));
        // The feature pulsa-data is shown as Pulsa-Data.
        assertTrue(shown.contains("Kategori=Pulsa-Data"));
        // The receipt is one more field, holding a purchase receipt that includes the transaction
        // id.
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("Struk=STRUK PEMBELIAN") && s.contains("ID Trx  : TRX1")));

        // Entry 4 starts CetakStrukActivity for this id with the pembelian flag set to true.
        menu(list, 0, 4);
        Intent receipt = shadowOf(host).getNextStartedActivity();
        assertEquals(CetakStrukActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("TRX1", receipt.getStringExtra("trx_id"));
        assertTrue(receipt.getBooleanExtra("pembelian", false));
    }

    @Test
    public void aComplaintFromTheConfiguredTemplateIsStoredAsAChatAndSent() {
        // The purchase is first made on the server, so the complaint names a transaction the
        // server knows; it is then copied into the local table with its id, date, destination and
        // status.
        State.Trx t = server.state().buy(member, "T10", "081200000001", new java.util.HashMap<>());
        store(t.id, t.date, t.destination, t.status, "pulsa-data", "pulsa");
        TransactionListFragment list = open();

        // Entry 2 opens the complaint dialog with its text input.
        menu(list, 0, 2);
        MaterialDialog complaint = (MaterialDialog) ShadowDialog.getLatestDialog();
        complaint.getInputEditText().setText("belum masuk");
        complaint.getActionButton(DialogAction.POSITIVE).performClick();

        // The expected text is KOMPLAIN, the id, the destination, the date and the typed reason,
        // joined by dots.
        String sent = "KOMPLAIN." + t.id + ".081200000001." + t.date + ".belum masuk";
        // Two trx chat rows are expected: the complaint as the member's own message, then a reply
        // that starts with the complaint's transaction id.
        TestSupport.waitUntil(() -> AppDatabase.getInstance().getChatMessages(10, null, "trx") != null
                && AppDatabase.getInstance().getChatMessages(10, null, "trx").size() == 2);
        ArrayList<ChatItem> chats = AppDatabase.getInstance().getChatMessages(10, null, "trx");
        assertEquals(sent, chats.get(0).getMessage());
        assertEquals(member.username, chats.get(0).getSender());
        assertTrue(chats.get(1).getMessage().startsWith("Komplain untuk transaksi " + t.id));
        // The server must have received exactly the same text.
        assertTrue(server.state().chats.stream().anyMatch(c -> c.msg.equals(sent)));
    }
}
