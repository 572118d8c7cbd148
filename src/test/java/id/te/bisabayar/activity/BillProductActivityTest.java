/*
 * Covers paying other bills through BillProductActivity against a logged-in StubServer. Before
 * each test the server's bill product list and menu are copied into AppConfig, so the activity
 * builds its product spinner from them. One test opens a custom category through intent extras.
 * One shows that an empty product list closes the screen. One replaces the stub's bill_pay handler
 * to capture the total the app sends.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.PaymentScreens.USER;
import static id.te.bisabayar.activity.PaymentScreens.confirmWithPin;
import static id.te.bisabayar.activity.PaymentScreens.findInFragment;
import static id.te.bisabayar.activity.PaymentScreens.latestText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AppConfig;
import app.data.AppDatabase;
import app.home.BillProductFragment;
import app.model.TransactionItem;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** Other bills: the configured bill products and a custom bill category from the menu config. */
@RunWith(RobolectricTestRunner.class)
public class BillProductActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PaymentScreens.startLoggedIn();
        // This must happen before the activity is built, since the spinner contents and custom
        // categories are read from AppConfig.
        AppConfig.getInstance().setBillProduct(server.state().app_config.get("bill_product").toString());
        AppConfig.getInstance().setMenu(server.state().app_config.get("menu2").toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The same flow as the BPJS tests, but it also types the customer ID first. It returns the
     * transaction the server recorded last.
     */
    private State.Trx checkAndPay(BillProductActivity activity, String customerId, String total) {
        ((EditText) findInFragment(activity, BillProductFragment.class, R.id.id_pelanggan)).setText(customerId);
        findInFragment(activity, BillProductFragment.class, R.id.btn_search_pelanggan).performClick();
        TextView totalText = (TextView) findInFragment(activity, BillProductFragment.class, R.id.total_tagihan);
        TestSupport.waitUntil(() -> totalText.getText().toString().equals(total));
        findInFragment(activity, BillProductFragment.class, R.id.bayar_tagihan).performClick();
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));
        return PaymentScreens.lastTrx(server);
    }

    @Test
    public void paysAConfiguredBillProduct() {
        BillProductActivity activity = Robolectric.buildActivity(BillProductActivity.class).setup().get();
        Spinner products = (Spinner) findInFragment(activity, BillProductFragment.class, R.id.spinner_product);
        // The configured list yields two products, and the first is preselected.
        assertEquals(2, products.getCount());
        assertEquals("Telkom / IndiHome", products.getSelectedItem().toString());

        State.Trx trx = checkAndPay(activity, "0221234567", "Rp 352.500");
        assertEquals("telkom", trx.product);
        // The starting balance of 500000 drops by the total: 500000 minus 352500 is 147500.
        assertEquals(500000 - 352500, server.state().member(USER).balance, 0.01);
        assertEquals("tagihan-lain", AppDatabase.getInstance().getTransactionByTrxId(trx.id).getType());
    }

    @Test
    public void paysABillOfACustomCategory() {
        // The balance is raised to 1000000 because the 780000 bill below is more than the 500000
        // the paid tests start from.
        server.state().member(USER).balance = 1000000;
        // The three extras set the title, switch to custom-bill mode and name the category. The
        // category then selects the product list and the field hint.
        Intent intent = new Intent().putExtra("label", "Multifinance").putExtra("custom-tagihan", true).putExtra("custom-category", "multifinance");
        BillProductActivity activity = Robolectric.buildActivity(BillProductActivity.class, intent).setup().get();
        assertEquals("Multifinance", activity.getTitle().toString());
        TextInputLayout label = (TextInputLayout) findInFragment(activity, BillProductFragment.class, R.id.destination_label);
        assertEquals("No. Kontrak", label.getHint().toString());
        assertEquals("FIF Group", ((Spinner) findInFragment(activity, BillProductFragment.class, R.id.spinner_product)).getSelectedItem().toString());

        State.Trx trx = checkAndPay(activity, "1234500001", "Rp 780.000");
        assertEquals("fif", trx.product);
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("custom-tagihan-lain", stored.getType());
        assertEquals("multifinance", stored.getCategory());
    }

    @Test
    public void noConfiguredProductClosesTheScreen() {
        // An empty JSON array leaves no products to offer.
        AppConfig.getInstance().setBillProduct("[]");
        BillProductActivity activity = Robolectric.buildActivity(BillProductActivity.class).setup().get();
        PaymentScreens.frames(3);
        // The screen must finish on its own and show the no-bill message; three frames pass first
        // so that happens.
        assertTrue(activity.isFinishing());
        assertEquals("Maaf tagihan belum tersedia", latestText());
    }

    @Test
    public void aBillOfTenMillionOrMoreIsSentInPlainDigits() {
        for (State.Bill bill : server.state().bills) {
            // Only the bill with this ID is raised to 12000000, so its inquiry shows 12.002.500,
            // the same 2.500 above the bill amount as before.
            if (bill.id.equals("0221234567")) bill.tagihan = 12000000;
        }
        String[] sent = new String[1];
        // The replaced handler records total_tagihan and then fails the payment, so the test can
        // read the raw value without a real transaction.
        server.register("bill_pay", (f, st) -> {
            sent[0] = State.str(f, "total_tagihan");
            throw new State.Fail("Dicatat");
        });
        BillProductActivity activity = Robolectric.buildActivity(BillProductActivity.class).setup().get();
        ((EditText) findInFragment(activity, BillProductFragment.class, R.id.id_pelanggan)).setText("0221234567");
        findInFragment(activity, BillProductFragment.class, R.id.btn_search_pelanggan).performClick();
        TextView totalText = (TextView) findInFragment(activity, BillProductFragment.class, R.id.total_tagihan);
        TestSupport.waitUntil(() -> totalText.getText().toString().equals("Rp 12.002.500"));
        findInFragment(activity, BillProductFragment.class, R.id.bayar_tagihan).performClick();
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> sent[0] != null);
        // A total of eight digits must reach the server as plain digits, with no thousands
        // separators.
        assertEquals("12002500", sent[0]);
    }
}
