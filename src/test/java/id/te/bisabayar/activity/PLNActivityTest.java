/*
 * Tests PLNActivity, whose pager holds a prepaid, a postpaid and a non-taglis tab, each a fragment
 * whose views are found with findInFragment. Each test starts a StubServer with a logged-in member
 * whose balance begins at 500000. It drives a tab through an id check, a PIN-confirmed payment and
 * the result dialog. It then checks the server's last transaction, the balance and the row saved
 * in AppDatabase. Re-topup extras choose the opening tab and prefill only that tab's id field.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.PaymentScreens.USER;
import static id.te.bisabayar.activity.PaymentScreens.confirmWithPin;
import static id.te.bisabayar.activity.PaymentScreens.findInFragment;
import static id.te.bisabayar.activity.PaymentScreens.latestText;
import static id.te.bisabayar.activity.PaymentScreens.latestTitle;
import static id.te.bisabayar.activity.PaymentScreens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.home.PlnNonTaglisFragment;
import app.home.PlnPascabayarFragment;
import app.home.PlnPrabayarFragment;
import app.model.TransactionItem;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** PLN: prepaid tokens (products, ID check, purchase, status, receipt) and the postpaid bill tab. */
@RunWith(RobolectricTestRunner.class)
public class PLNActivityTest {
    private static final String PLN_ID = "14123456789";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PaymentScreens.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PLNActivity open() {
        return Robolectric.buildActivity(PLNActivity.class).setup().get();
    }

    private void typeCustomerId(PLNActivity activity, String id) {
        ((EditText) findInFragment(activity, PlnPrabayarFragment.class, R.id.id_pelanggan_pln)).setText(id);
    }

    @Test
    public void checksCustomerAndBuysToken() {
        PLNActivity activity = open();
        View buy = findInFragment(activity, PlnPrabayarFragment.class, R.id.beli);
        // The prepaid product list is already cached in CustomerPrefs when setup() returns, as the
        // assertion runs without waiting.
        assertTrue(CustomerPrefs.getInstance().getPlnPrepaidResponse().contains("PLN20"));
        typeCustomerId(activity, PLN_ID);
        findInFragment(activity, PlnPrabayarFragment.class, R.id.search_pelanggan_pln).performClick();
        TextView detail = (TextView) findInFragment(activity, PlnPrabayarFragment.class, R.id.detail_pelanggan);
        // Waits until the customer lookup writes the customer's name into the detail text. Buying
        // before this check is refused, as the next test shows.
        TestSupport.waitUntil(() -> detail.getText().toString().contains("ANDI WIJAYA"));

        buy.performClick();
        assertEquals("Konfirmasi Pembelian", latestTitle());
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));

        State.Trx trx = PaymentScreens.lastTrx(server);
        assertEquals("PLN20", trx.product);
        assertEquals(PLN_ID, trx.destination);
        // The token costs 20500 against the 500000 starting balance, leaving 479500. The local row
        // records type pln-prabayar and the name from the lookup.
        assertEquals(500000 - 20500, server.state().member(USER).balance, 0.01);
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("pln-prabayar", stored.getType());
        assertEquals("ANDI WIJAYA", stored.getCustomerName());

        // The result dialog's negative button opens the receipt screen for this trx id.
        press(DialogAction.NEGATIVE);
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(trx.id, receipt.getStringExtra("trx_id"));

        // Cek Status asks about this transaction (destination, trx id and date of the purchase).
        press(DialogAction.NEUTRAL);
        // The status must become success both in the local database and on the server's
        // transaction object.
        TestSupport.waitUntil(() -> "success".equals(AppDatabase.getInstance().getTransactionByTrxId(trx.id).getStatus()));
        assertEquals("success", trx.status);
    }

    @Test
    public void buyingBeforeTheIdCheckIsRefused() {
        PLNActivity activity = open();
        View buy = findInFragment(activity, PlnPrabayarFragment.class, R.id.beli);
        typeCustomerId(activity, PLN_ID);
        // Comparing the server's transaction count before and after the click shows that the
        // refused purchase creates no transaction.
        int before = server.state().transactions.size();
        buy.performClick();
        assertEquals("Silakan periksa ID pelanggan PLN terlebih dahulu", latestText());
        assertEquals(before, server.state().transactions.size());
    }

    @Test
    public void postpaidBillIsCheckedAndPaidOnceFromTheReTopupTab() {
        // The postpaid re-topup extra selects page 1 and fills only that tab's id field, leaving
        // the prepaid id empty.
        Intent intent = new Intent().putExtra("re-topup-pln-pascabayar", true).putExtra("destination", "512345678902");
        PLNActivity activity = Robolectric.buildActivity(PLNActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("", ((EditText) findInFragment(activity, PlnPrabayarFragment.class, R.id.id_pelanggan_pln)).getText().toString());
        EditText id = (EditText) findInFragment(activity, PlnPascabayarFragment.class, R.id.id_pelanggan);
        assertEquals("512345678902", id.getText().toString());

        findInFragment(activity, PlnPascabayarFragment.class, R.id.search_pelanggan).performClick();
        TextView total = (TextView) findInFragment(activity, PlnPascabayarFragment.class, R.id.total_tagihan);
        // Total and penalty are matched by prefix only. The payment of 187500 leaves 500000 -
        // 187500 = 312500.
        TestSupport.waitUntil(() -> total.getText().toString().startsWith("Rp 187"));
        assertTrue(((TextView) findInFragment(activity, PlnPascabayarFragment.class, R.id.detail_pelanggan)).getText().toString().contains("SITI AMINAH"));
        assertTrue(((TextView) findInFragment(activity, PlnPascabayarFragment.class, R.id.denda)).getText().toString().startsWith("Rp 5"));

        View pay = findInFragment(activity, PlnPascabayarFragment.class, R.id.bayar_tagihan);
        pay.performClick();
        assertEquals("Konfirmasi Pembayaran", latestTitle());
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));
        State.Trx trx = PaymentScreens.lastTrx(server);
        assertEquals(500000 - 187500, server.state().member(USER).balance, 0.01);
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("pln-pascabayar", stored.getType());
        assertTrue(stored.getReceiptTemplate().length() > 0);
        press(DialogAction.NEGATIVE);
        assertEquals(trx.id, shadowOf(activity).getNextStartedActivity().getStringExtra("trx_id"));
        // Here the neutral button shows an Informasi dialog naming the trx id, which is dismissed
        // before the second attempt.
        press(DialogAction.NEUTRAL);
        TestSupport.waitUntil(() -> "Informasi".equals(latestTitle()) && latestText().contains(trx.id));
        PaymentScreens.latest().dismiss();

        // The same bill again: the confirmation now offers Cek Status, and the stand-in refuses to pay twice.
        pay.performClick();
        // On the second attempt the confirmation's neutral button reads Cek Status. Confirming
        // returns the server's already-paid message, and the balance is unchanged at 312500.
        assertEquals("Cek Status", PaymentScreens.buttonText(DialogAction.NEUTRAL));
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("sudah lunas"));
        assertEquals(500000 - 187500, server.state().member(USER).balance, 0.01);
    }

    @Test
    public void nonTaglisReTopupOpensItsTabAndPays() {
        // The non-taglis extra selects page 2, and the postpaid tab's id field stays empty.
        Intent intent = new Intent().putExtra("re-topup-pln-non-taglis", true).putExtra("destination", "5300000001");
        PLNActivity activity = Robolectric.buildActivity(PLNActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("", ((EditText) findInFragment(activity, PlnPascabayarFragment.class, R.id.id_pelanggan)).getText().toString());

        findInFragment(activity, PlnNonTaglisFragment.class, R.id.search_pelanggan).performClick();
        TextView total = (TextView) findInFragment(activity, PlnNonTaglisFragment.class, R.id.total_tagihan);
        TestSupport.waitUntil(() -> total.getText().toString().equals("Rp 352.500"));
        findInFragment(activity, PlnNonTaglisFragment.class, R.id.bayar_tagihan).performClick();
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));
        State.Trx trx = PaymentScreens.lastTrx(server);
        // The server records the product as pln_nontaglist, while the local row's type is
        // pln-nontaglis.
        assertEquals("pln_nontaglist", trx.product);
        assertEquals("pln-nontaglis", AppDatabase.getInstance().getTransactionByTrxId(trx.id).getType());
    }
}
