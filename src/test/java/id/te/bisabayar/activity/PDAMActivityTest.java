/*
 * Covers the PDAMActivity bill screen against a StubServer, with a member logged in through
 * PaymentScreens. The tests pick a region in WilayahPDAMActivity and hand it back as an activity
 * result. They also check and pay a bill, reopen the screen with the last region filled in, and
 * check the messages for an unknown customer and an empty id. The screen's views live inside
 * PdamFragment, so they are found with findInFragment, and dialog messages are read with
 * latestText. Every test opens the activity with the fixed customer id as the destination extra.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.PaymentScreens.USER;
import static id.te.bisabayar.activity.PaymentScreens.confirmWithPin;
import static id.te.bisabayar.activity.PaymentScreens.findInFragment;
import static id.te.bisabayar.activity.PaymentScreens.latestText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.home.PdamFragment;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** PDAM bills: the region picker, check, payment, the remembered region, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class PDAMActivityTest {
    private static final String CUSTOMER = "100200300";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PaymentScreens.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search of the view tree that returns the first SearchView found, or null when
     * there is none. The picker's search field is located this way from the window's decor view
     * rather than by id.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private PDAMActivity open(String region, String code) {
        Intent intent = new Intent().putExtra("destination", CUSTOMER);
        // Region name and code are passed only together with the re-topup-pdam flag; with a null
        // region the screen opens without them.
        if (region != null) intent.putExtra("re-topup-pdam", true).putExtra("pdam_name", region).putExtra("pdam_code", code);
        return Robolectric.buildActivity(PDAMActivity.class, intent).setup().get();
    }

    @Test
    public void regionIsPickedFromTheSearchableList() {
        PDAMActivity pdam = open(null, null);
        // Tapping the region field starts WilayahPDAMActivity. The started intent is reused both
        // to build the picker and to deliver its result back.
        findInFragment(pdam, PdamFragment.class, R.id.wilayah_pdam).performClick();
        Intent pick = shadowOf(pdam).getNextStartedActivity();
        assertEquals(WilayahPDAMActivity.class.getName(), pick.getComponent().getClassName());

        WilayahPDAMActivity regions = Robolectric.buildActivity(WilayahPDAMActivity.class, pick).setup().get();
        RecyclerView list = regions.findViewById(R.id.rv);
        // Frames are advanced while polling so the RecyclerView lays out once the region list
        // arrives. The unfiltered list shows two rows, and the response is then cached in
        // CustomerPrefs.
        TestSupport.waitUntil(() -> {
            PaymentScreens.frames(1);
            return list.getChildCount() == 2;
        });
        assertTrue(CustomerPrefs.getInstance().getPdamRegionResponse().contains("PDAMBGR"));
        SearchView search = findSearchView(regions.getWindow().getDecorView());
        // Searching "bogor" narrows the list to one row. Tapping that row finishes the picker with
        // RESULT_OK and the region code in pdam_code.
        search.setQuery("bogor", false);
        TestSupport.waitUntil(() -> {
            PaymentScreens.frames(1);
            return list.getChildCount() == 1;
        });
        list.getChildAt(0).performClick();
        assertTrue(regions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());
        Intent result = shadowOf(regions).getResultIntent();
        assertEquals("PDAMBGR", result.getStringExtra("pdam_code"));

        // Delivers the picker's result to the bill screen, which shows the region name as text and
        // keeps its code as the field's tag.
        shadowOf(pdam).receiveResult(pick, Activity.RESULT_OK, result);
        EditText region = (EditText) findInFragment(pdam, PdamFragment.class, R.id.wilayah_pdam);
        assertEquals("PDAM Kota Bogor", region.getText().toString());
        assertEquals("PDAMBGR", region.getTag());
    }

    @Test
    public void billIsPaidAndItsRegionRemembered() {
        // The bill for this customer totals 87000, so paying it takes the balance from 500000 to
        // 413000.
        PDAMActivity pdam = open("PDAM Kota Bandung", "PDAMBDG");
        findInFragment(pdam, PdamFragment.class, R.id.btn_search_pelanggan).performClick();
        TextView total = (TextView) findInFragment(pdam, PdamFragment.class, R.id.total_tagihan);
        TestSupport.waitUntil(() -> total.getText().toString().equals("Rp 87.000"));
        findInFragment(pdam, PdamFragment.class, R.id.bayar_tagihan).performClick();
        confirmWithPin(PaymentScreens.PIN);
        TestSupport.waitUntil(() -> latestText().contains("ID trx"));

        State.Trx trx = PaymentScreens.lastTrx(server);
        assertEquals(500000 - 87000, server.state().member(USER).balance, 0.01);
        // The saved transaction's customer detail ends with #name#code. A later open without
        // re-topup extras shows that same region name and code.
        assertTrue(AppDatabase.getInstance().getTransactionByTrxId(trx.id).getCustomerDetail().endsWith("#PDAM Kota Bandung#PDAMBDG"));

        PDAMActivity again = open(null, null);
        EditText region = (EditText) findInFragment(again, PdamFragment.class, R.id.wilayah_pdam);
        assertEquals("PDAM Kota Bandung", region.getText().toString());
        assertEquals("PDAMBDG", region.getTag());
    }

    @Test
    public void unknownCustomerShowsTheStandInsMessageAndCannotBePaid() {
        PDAMActivity pdam = open("PDAM Kota Bogor", "PDAMBGR");
        findInFragment(pdam, PdamFragment.class, R.id.btn_search_pelanggan).performClick();
        // The check fails with the server's not-found message. Paying afterwards brings the prompt
        // to check the bill first, and the balance stays at 500000.
        TestSupport.waitUntil(() -> latestText().contains("tidak ditemukan"));
        findInFragment(pdam, PdamFragment.class, R.id.bayar_tagihan).performClick();
        assertEquals("Silakan periksa tagihan Anda terlebih dahulu", latestText());
        assertEquals(500000, server.state().member(USER).balance, 0.01);
    }

    @Test
    public void emptyCustomerIdIsRefused() {
        PDAMActivity pdam = open("PDAM Kota Bandung", "PDAMBDG");
        ((EditText) findInFragment(pdam, PdamFragment.class, R.id.id_pelanggan)).setText("");
        // Clearing the id that was prefilled from the destination extra makes the check show a
        // prompt to enter the customer id.
        findInFragment(pdam, PdamFragment.class, R.id.btn_search_pelanggan).performClick();
        assertEquals("Silakan masukkan ID Pelanggan Anda", latestText());
    }
}
