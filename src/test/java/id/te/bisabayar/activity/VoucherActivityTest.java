/*
 * Buys vouchers through the real voucher screens against a stub server that starts with a
 * logged-in member. Each test then checks the server's transaction, the balance on both sides, the
 * stored transaction row and the cached product list. buyFirstVoucher carries a purchase from the
 * tabs through the number dialog, confirmation and PIN to the result dialog. The result dialog's
 * buttons are then pressed to open the detail and to refresh the status.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.PaymentScreens.USER;
import static id.te.bisabayar.activity.PaymentScreens.confirmWithPin;
import static id.te.bisabayar.activity.PaymentScreens.findInFragment;
import static id.te.bisabayar.activity.PaymentScreens.latestText;
import static id.te.bisabayar.activity.PaymentScreens.latestTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.home.VoucherFragment;
import app.model.TransactionItem;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** Buying vouchers and custom vouchers: product tabs, phone-number dialog, confirmation, PIN, result. */
@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest {
    private static final String DEST = "085612345678";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The member is already logged in, so the screens can buy without a login step.
        server = PaymentScreens.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the product tabs, taps the first "Beli", types the number and confirms with the PIN. */
    private void buyFirstVoucher(Activity activity, String number) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tabs are built from the product list fetched at start-up, and the Beli button exists
        // only once they are there.
        TestSupport.waitUntil(() -> tabs.getTabCount() > 0);
        // Taps the Beli button found in the VoucherFragment, which is the first product.
        findInFragment((androidx.fragment.app.FragmentActivity) activity, VoucherFragment.class, R.id.beli).performClick();
        PaymentScreens.frames(2);
        assertEquals("No. Tujuan", latestTitle());
        ((EditText) ((MaterialDialog) PaymentScreens.latest()).getCustomView().findViewById(R.id.no_hp)).setText(number);
        PaymentScreens.press(DialogAction.POSITIVE);
        assertEquals("Konfirmasi Pembelian", latestTitle());
        confirmWithPin(PaymentScreens.PIN);
        // The result dialog's text carries the transaction ID once the purchase has gone through.
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));
    }

    @Test
    public void buysVoucherForTheTypedNumber() {
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        buyFirstVoucher(activity, DEST);

        State.Trx trx = PaymentScreens.lastTrx(server);
        assertEquals("FF70", trx.product);
        assertEquals(DEST, trx.destination);
        // The 500000 starting balance less the 10000 price of FF70 must match both on the server
        // and in the stored prefs, within 0.01.
        assertEquals(500000 - 10000, server.state().member(USER).balance, 0.01);
        assertEquals(500000 - 10000, CustomerPrefs.getInstance().getSaldo(), 0.01);
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("voucher", stored.getType());
        assertTrue(CustomerPrefs.getInstance().getVoucherProductResponse().contains("FF70"));

        // The negative button opens the transaction detail with the trx_id extra. The neutral one
        // leads to the status becoming success in the local database.
        PaymentScreens.press(DialogAction.NEGATIVE);
        assertEquals(trx.id, shadowOf(activity).getNextStartedActivity().getStringExtra("trx_id"));
        PaymentScreens.press(DialogAction.NEUTRAL);
        TestSupport.waitUntil(() -> "success".equals(AppDatabase.getInstance().getTransactionByTrxId(trx.id).getStatus()));
    }

    @Test
    public void cachedProductListIsShownWithoutTheServer() {
        Robolectric.buildActivity(VoucherActivity.class).setup();
        // The first launch caches the product list. With the server down, the second launch builds
        // its two tabs from that cache alone.
        TestSupport.waitUntil(() -> !CustomerPrefs.getInstance().getVoucherProductResponse().isEmpty());
        server.down = true;
        VoucherActivity again = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        assertEquals(2, ((TabLayout) again.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void customVoucherBuysFromItsCategory() {
        // The data extra is the category JSON the custom screen reads; its category selects which
        // products are offered.
        Intent intent = new Intent().putExtra("data", "{\"label\":\"TV Streaming\",\"category\":\"TV Streaming\",\"dest_label\":\"No. HP / Email\"}");
        CustomVoucherActivity activity = Robolectric.buildActivity(CustomVoucherActivity.class, intent).setup().get();
        buyFirstVoucher(activity, DEST);

        // Only the category's products are shown, hence one tab, and the product list is cached
        // under the category name.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        State.Trx trx = PaymentScreens.lastTrx(server);
        assertEquals("VD30", trx.product);
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("custom-voucher", stored.getType());
        assertEquals("TV Streaming", stored.getCategory());
        assertTrue(CustomerPrefs.getInstance().getCustomVoucherProductResponse("TV Streaming").contains("VD30"));
    }
}
