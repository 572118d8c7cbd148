/*
 * Checks SessionController's status lookups for a transaction that was bought on the stub server
 * and stored locally as pending. Each test builds the transaction and calls checkPulsaStatus or
 * checkBillStatus. It then waits for the Informasi dialog, reads its content, and reads the
 * updated row back from AppDatabase.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.data.AppDatabase;
import app.model.TransactionItem;
import id.te.bisabayar.activity.MemberSession;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** "Cek Status" of a stored transaction: the stand-in's answer is shown and written to the local row. */
@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
    private StubServer server;
    private State.Member member;
    /**
     * A plain activity that hosts the dialogs SessionController shows.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = MemberSession.login(server, "081234567890");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A pending transaction as the purchase left it on both sides. */
    private State.Trx storePending(State.Trx t) {
        // Stores the row as pending with an empty serial, whatever the server holds. So any
        // status, serial or message found later must come from the check; the member's current
        // balance fills the balance column.
        AppDatabase.getInstance().insertTransaction(t.id, t.date, t.product, t.product, t.price, t.destination, "pending", "",
                member.balance, t.msg, t.type, t.name, "", "", "", "");
        return t;
    }

    private MaterialDialog statusDialog() {
        // Waits until the latest dialog is a showing MaterialDialog titled Informasi, because
        // other dialogs may be shown first.
        TestSupport.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getTitleView().getText().toString().equals("Informasi");
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pulsaStatusIsShownAndStored() {
        // buy records the purchase on the server, and the check then reports success with the
        // serial the server assigned.
        State.Trx t = storePending(server.state().buy(member, "T5", "081234567890", new HashMap<>()));

        new SessionController(activity).checkPulsaStatus(t.destination, t.id, t.date, t.product);

        MaterialDialog dialog = statusDialog();
        String content = dialog.getContentView().getText().toString();
        // The content must name the id, the status, the serial and the destination; on failure the
        // whole text is given as the assertion message.
        assertTrue(content, content.contains(t.id) && content.contains("success") && content.contains(t.sn) && content.contains("081234567890"));
        assertEquals("Cek Status", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Cetak Struk", dialog.getActionButton(DialogAction.NEUTRAL).getText().toString());
        assertEquals("Tutup", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());

        // The check also writes the status, the serial and a receipt containing the id back into
        // the local row.
        TransactionItem row = AppDatabase.getInstance().getTransactionByTrxId(t.id);
        assertEquals("success", row.getStatus());
        assertEquals(t.sn, row.getSnReff());
        assertTrue(row.getReceiptTemplate().contains(t.id));
    }

    @Test
    public void billStatusIsShownAndStored() {
        // The bill transaction is built field by field and added to the server's list instead of
        // going through buy.
        State.Trx t = new State.Trx();
        t.id = server.state().nextId("TRX"); t.member = member.username; t.product = "pln_pasca"; t.destination = "512345678901";
        t.price = 247500; t.admin = 2500; t.date = "2024-05-01 08:00:00"; t.status = "pending"; t.type = "pln-pascabayar"; t.name = "BUDI SANTOSO";
        server.state().transactions.add(t);
        storePending(t);

        new SessionController(activity).checkBillStatus(t.destination, t.id, t.date, t.product);

        String content = statusDialog().getContentView().getText().toString();
        // The price 247500 appears as 247.500, with a dot as the thousands separator.
        assertTrue(content, content.contains(t.id) && content.contains("pln_pasca") && content.contains("247.500") && content.contains("success"));
        TransactionItem row = AppDatabase.getInstance().getTransactionByTrxId(t.id);
        assertEquals("success", row.getStatus());
        assertEquals(t.sn, row.getSnReff());
    }

    @Test
    public void aFailedPurchaseIsShownAsFailedAndStoredWithItsMessage() {
        // With destination 081200000000, the server records a failed purchase.
        State.Trx t = storePending(server.state().buy(member, "T5", "081200000000", new HashMap<>()));

        new SessionController(activity).checkPulsaStatus(t.destination, t.id, t.date, t.product);

        String content = statusDialog().getContentView().getText().toString();
        assertTrue(content, content.contains("gagal") && content.contains("saldo dikembalikan"));
        TransactionItem row = AppDatabase.getInstance().getTransactionByTrxId(t.id);
        assertEquals("gagal", row.getStatus());
        // The server's failure message is copied into the local row.
        assertEquals(t.msg, row.getMessage());
    }
}
