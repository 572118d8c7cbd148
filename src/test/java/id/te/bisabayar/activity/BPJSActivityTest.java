/*
 * Covers the two BPJS bill tabs of one activity, each checked against a logged-in StubServer. The
 * check-and-pay helper runs the same flow in either tab: search, wait for the total, pay, confirm
 * with the PIN, wait for the result. It then reads the last transaction from the server state.
 * Results are then checked against the member balance on the server and the transaction stored in
 * AppDatabase.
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AppDatabase;
import app.home.BpjsKesehatanFragment;
import app.home.BpjsKetenagakerjaanFragment;
import app.model.TransactionItem;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** BPJS bills: months to pay for Kesehatan, the re-top-up tab for Ketenagakerjaan. */
@RunWith(RobolectricTestRunner.class)
public class BPJSActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // PaymentScreens supplies the running server with a member already logged in, along with
        // the PIN and user constants used below.
        server = PaymentScreens.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Checks the bill shown in the given tab, then pays it with the PIN. */
    private State.Trx checkAndPay(BPJSActivity activity, Class<? extends Fragment> tab, String total) {
        // Waiting on the exact total text makes sure the inquiry reply is shown before paying. The
        // "ID trx" wait does the same for the payment result.
        findInFragment(activity, tab, R.id.btn_search_pelanggan).performClick();
        TextView totalText = (TextView) findInFragment(activity, tab, R.id.total_tagihan);
        TestSupport.waitUntil(() -> totalText.getText().toString().equals(total));
        findInFragment(activity, tab, R.id.bayar_tagihan).performClick();
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));
        return PaymentScreens.lastTrx(server);
    }

    @Test
    public void kesehatanPaysTheChosenMonths() {
        BPJSActivity activity = Robolectric.buildActivity(BPJSActivity.class).setup().get();
        ((EditText) findInFragment(activity, BpjsKesehatanFragment.class, R.id.id_pelanggan)).setText("8888801234567890");
        Spinner months = (Spinner) findInFragment(activity, BpjsKesehatanFragment.class, R.id.spinner_bayar_sampai);
        // The months spinner must offer twelve choices.
        assertEquals(12, months.getCount());
        months.setSelection(2);
        PaymentScreens.frames(3);

        State.Trx trx = checkAndPay(activity, BpjsKesehatanFragment.class, "Rp 128.500");
        // The paid total leaves the starting balance reduced by it: 500000 minus 128500 is 371500.
        assertEquals(500000 - 128500, server.state().member(USER).balance, 0.01);
        TransactionItem stored = AppDatabase.getInstance().getTransactionByTrxId(trx.id);
        assertEquals("bpjs-kesehatan", stored.getType());
        // The stored customer detail must end with the chosen position and its label, here "#2#"
        // and the item at index 2.
        assertTrue(stored.getCustomerDetail().endsWith("#2#" + months.getItemAtPosition(2)));
    }

    @Test
    public void ketenagakerjaanReTopupOpensItsTabWithTheMonth() {
        // The month name in Indonesian plus the year of next month, e.g. the month after December
        // rolls into January of the next year through Calendar.add.
        String[] names = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        String bulan = names[next.get(Calendar.MONTH)] + " " + next.get(Calendar.YEAR);
        Intent intent = new Intent().putExtra("re-topup-bpjs-ketenagakerjaan", true)
                .putExtra("destination", "12345678901").putExtra("bulan", bulan);
        BPJSActivity activity = Robolectric.buildActivity(BPJSActivity.class, intent).setup().get();
        // The re-top-up extra opens page 1, the Ketenagakerjaan tab. The Kesehatan ID field stays
        // empty.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("", ((EditText) findInFragment(activity, BpjsKesehatanFragment.class, R.id.id_pelanggan)).getText().toString());
        // For the next month passed in "bulan", the months spinner must land on position 1.
        assertEquals(1, ((Spinner) findInFragment(activity, BpjsKetenagakerjaanFragment.class, R.id.spinner_bayar_sampai)).getSelectedItemPosition());

        State.Trx trx = checkAndPay(activity, BpjsKetenagakerjaanFragment.class, "Rp 76.100");
        assertEquals("12345678901", trx.destination);
        assertEquals("bpjs-ketenagakerjaan", AppDatabase.getInstance().getTransactionByTrxId(trx.id).getType());
    }
}
