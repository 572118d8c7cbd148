/*
 * Drives a pulsa purchase against the StubServer from a logged-in session. The destination number
 * comes from the intent or from a contact pick, refresh loads the operator's products into tabs,
 * the first product's Beli button opens a confirmation, and the PIN dialog sends the purchase.
 * Tests then compare the server's transaction list and balance with what the app stored and shows.
 * They also check that a short number, too little balance or a wrong PIN leaves both untouched.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.PaymentScreens.USER;
import static id.te.bisabayar.activity.PaymentScreens.confirmWithPin;
import static id.te.bisabayar.activity.PaymentScreens.findInFragment;
import static id.te.bisabayar.activity.PaymentScreens.latestText;
import static id.te.bisabayar.activity.PaymentScreens.latestTitle;
import static id.te.bisabayar.activity.PaymentScreens.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.home.PulsaDataFragment;
import app.model.TransactionItem;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** Buying pulsa/data: number check, operator products, confirmation, PIN, purchase and its result. */
@RunWith(RobolectricTestRunner.class)
public class PulsaDataActivityTest {
    /**
     * Twelve digits, above the ten-digit minimum checked in numberShorterThanTenDigitsIsRefused.
     */
    private static final String DEST = "081298765432";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and logged-in session, and tearDown stops it.
        server = PaymentScreens.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PulsaDataActivity open(String destination) {
        Intent intent = new Intent().putExtra("label", "Pulsa").putExtra("category", "pulsa").putExtra("destination", destination);
        return Robolectric.buildActivity(PulsaDataActivity.class, intent).setup().get();
    }

    /** Loads the operator's products and taps "Beli" on the first one (Telkomsel 5.000). */
    private void buyFirstProduct(PulsaDataActivity activity, String pin) {
        activity.findViewById(R.id.refresh_pulsa).performClick();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tabs only appear once products have loaded, so buying before that would find no Beli
        // button.
        TestSupport.waitUntil(() -> tabs.getTabCount() > 0);
        // findInFragment returns the first matching Beli button, which belongs to the first
        // product.
        findInFragment(activity, PulsaDataFragment.class, R.id.beli).performClick();
        assertEquals("Konfirmasi Pembelian", latestTitle());
        confirmWithPin(pin);
    }

    @Test
    public void buysPulsaWithPinAndShowsResult() {
        PulsaDataActivity activity = open(DEST);
        buyFirstProduct(activity, PaymentScreens.PIN);
        // Waits for the result dialog whose text holds "ID trx" before reading the server's state.
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));

        State.Trx trx = PaymentScreens.lastTrx(server);
        assertEquals("T5", trx.product);
        assertEquals(DEST, trx.destination);
        // The member starts at 500000 and the first product costs 5600, leaving 494400.
        double saldo = 500000 - 5600;
        assertEquals(saldo, server.state().member(USER).balance, 0.01);
        assertEquals(saldo, CustomerPrefs.getInstance().getSaldo(), 0.01);
        // saldo is a double, so the string passed to formatNumber is "494400.0", and the header
        // must match that formatting.
        assertEquals("Rp " + new app.share.ShareHelper(activity).formatNumber("" + saldo),
                ((TextView) activity.findViewById(R.id.saldo)).getText().toString());
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("pulsa-data", stored.getType());
        assertEquals("pulsa", stored.getCategory());

        // The result dialog's neutral button offers the status check, and its negative button
        // opens the receipt screen with the transaction id.
        assertEquals("Cek Status", PaymentScreens.buttonText(DialogAction.NEUTRAL));
        press(DialogAction.NEGATIVE);
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals("id.te.bisabayar.activity.CetakStrukActivity", receipt.getComponent().getClassName());
        assertEquals(trx.id, receipt.getStringExtra("trx_id"));
    }

    @Test
    public void cekStatusRechecksTheLastTransaction() {
        PulsaDataActivity activity = open(DEST);
        buyFirstProduct(activity, PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));
        State.Trx trx = PaymentScreens.lastTrx(server);
        // The server records the purchase as pending, so the status check has something to change.
        assertEquals("pending", trx.status);

        press(DialogAction.NEUTRAL);
        // Success must reach both the locally stored row and the server's own transaction object.
        TestSupport.waitUntil(() -> "success".equals(AppDatabase.getInstance().getTransactionByTrxId(trx.id).getStatus()));
        assertEquals("success", trx.status);

        // The next confirmation of the same product offers the status check too.
        findInFragment(activity, PulsaDataFragment.class, R.id.beli).performClick();
        assertEquals(View.VISIBLE, ((MaterialDialog) PaymentScreens.latest()).getActionButton(DialogAction.NEUTRAL).getVisibility());
    }

    @Test
    public void contactPickFillsTheNumberAndLoadsProducts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        PulsaDataActivity activity = open("");
        activity.findViewById(R.id.pick_contacts).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // Every column lookup returns index 0 and every read returns the same formatted number, so
        // any column the activity queries yields "0812-9876 5432".
        shadowOf(activity.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int index) { return "0812-9876 5432"; }
            @Override public void close() { }
        });
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(contact));
        // After the result the dashes and the space are stripped: "0812-9876 5432" becomes
        // 081298765432, equal to DEST.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(DEST, ((TextView) activity.findViewById(R.id.no_hp)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Products load from the picked number without pressing refresh.
        TestSupport.waitUntil(() -> tabs.getTabCount() > 0);
    }

    @Test
    public void numberShorterThanTenDigitsIsRefused() {
        // Seven digits, below the ten-digit minimum.
        PulsaDataActivity activity = open("0812345");
        activity.findViewById(R.id.refresh_pulsa).performClick();
        PaymentScreens.frames(5);
        assertEquals("Silakan masukkan no. telepon tujuan Anda minimal 10 digit", ShadowToast.getTextOfLatestToast());
        // No tabs means no products were loaded.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void tooLittleBalanceIsRefused() {
        // 1000 is below the 5600 price of the first product.
        server.state().member(USER).balance = 1000;
        int before = server.state().transactions.size();
        buyFirstProduct(open(DEST), PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().startsWith("Saldo tidak mencukupi"));
        // Neither a transaction nor a deduction is recorded.
        assertEquals(before, server.state().transactions.size());
        assertEquals(1000, server.state().member(USER).balance, 0.01);
    }

    @Test
    public void wrongPinIsRefused() {
        int before = server.state().transactions.size();
        buyFirstProduct(open(DEST), "000000");
        // "000000" differs from PIN, and the checks below show nothing was recorded or deducted.
        TestSupport.waitUntil(() -> latestText().equals("PIN salah"));
        assertEquals(before, server.state().transactions.size());
        assertEquals(500000, server.state().member(USER).balance, 0.01);
    }
}
