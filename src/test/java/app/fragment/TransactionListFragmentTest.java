/*
 * Tests the shop's transaction history against a StubServer: the report tabs, paging, search by
 * invoice and by status, and opening a row's detail. It also covers a search racing an in-flight
 * page load and retrying a page that failed. setUp gets a guest token and stores status_trx from
 * the config route for the status filter. It then places twelve checkouts, recording their
 * invoices in order, and cancels the first. The list's first load holds ten rows, so the twelve
 * orders make two pages: 10 plus 2.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestSupport.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import id.te.bisabayar.activity.tokoonline.DetailTransaksiTokoOnlineActivity;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TransactionListFragmentTest {
    private StubServer server;
    /**
     * Invoice numbers in creation order. Index 0 is the cancelled order and index 5 serves as an
     * arbitrary search target.
     */
    private final List<String> invoices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ApiUrls.getInstance().setBaseUrl(server.base() + "/shop");
        String token = post("token", new JSONObject().put("using", "google").put("id", "sari@mail.test"))
                .getJSONObject("data").getString("token_session");
        GuestPrefs.getInstance().setToken(token);
        // The status list is stored before any fragment is built so the status spinner has its
        // entries.
        ConfigPrefs.getInstance().setStatusTrx(post("config", new JSONObject()).getJSONObject("data").getJSONArray("status_trx").toString());
        // twelve orders: two pages
        for (int i = 0; i < 12; i++) {
            JSONObject body = new JSONObject().put("token_session", token)
                    .put("cart", new JSONArray().put(new JSONObject().put("id_produk", "201").put("jumlah_produk", 1)))
                    .put("courier", new JSONObject().put("code", "jne").put("service", "REG"))
                    .put("metode_pembayaran", "bank_transfer")
                    .put("alamat_pengiriman", new JSONObject().put("nama_penerima", "Sari").put("id_kecamatan", "2101"))
                    .put("nama_pemesan", "Sari").put("alamat_pemesan", "Jakarta");
            // Every order is the same: one unit of product 201, shipped by JNE REG and paid by
            // bank transfer. Only the invoice tells the orders apart.
            invoices.add(post("checkout", body).getJSONObject("data").getString("invoice"));
        }
        // Cancelling exactly one order makes the status filter for Dibatalkan return a single row.
        post("trx_cancel", new JSONObject().put("token_session", token).put("invoice", invoices.get(0)).put("catatan", "batal"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends body as UTF-8 JSON and parses the reply. An HTTP error status makes getInputStream
     * throw, failing setup.
     */
    private JSONObject post(String route, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/shop/" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void reportTabHoldsPurchasesBidsAndAuctions() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ReportFragment report = new ReportFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commitNow();
        com.google.android.material.tabs.TabLayout tabs = report.getView().findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Belanja", tabs.getTabAt(0).getText().toString());
        assertEquals("Bidding", tabs.getTabAt(1).getText().toString());
        assertEquals("Lelang", tabs.getTabAt(2).getText().toString());
        View root = report.getView();
        // Lays the report out at 480x800 before the pager's first child fragment is taken as the
        // purchases list.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        TransactionListFragment purchases = (TransactionListFragment) report.getChildFragmentManager().getFragments().get(0);
        RecyclerView rv = purchases.getView().findViewById(R.id.rv);
        // The first page shows 10 of the 12 orders.
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void historyIsPagedFilteredAndOpensTheDetail() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransactionListFragment fragment = new TransactionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rv = fragment.getView().findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        // scrolled to the end: the next page is appended
        rv.scrollToPosition(9);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
        // The second page adds the remaining 2 orders: 10 + 2 = 12.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);

        // by invoice
        ((EditText) fragment.getView().findViewById(R.id.keyword)).setText(invoices.get(5));
        fragment.getView().findViewById(R.id.cari_invoice).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        // by status
        ((EditText) fragment.getView().findViewById(R.id.keyword)).setText("");
        Spinner status = fragment.getView().findViewById(R.id.group_filter_invoice);
        // The index depends on the order of status_trx served by the stub.
        status.setSelection(5); // Dibatalkan
        fragment.getView().findViewById(R.id.cari_invoice).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        // The only cancelled order is invoices.get(0), cancelled in setUp.
        assertEquals(invoices.get(0), ((android.widget.TextView) row.itemView.findViewById(R.id.invoice)).getText().toString());
        assertEquals("Dibatalkan", ((android.widget.TextView) row.itemView.findViewById(R.id.status)).getText().toString());

        // a row opens its detail
        row.itemView.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailTransaksiTokoOnlineActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the row's invoice as a string extra.
        assertEquals(invoices.get(0), next.getStringExtra("invoice"));
    }

    /**
     * Scrolls to the last loaded row, lays out, and fires the scroll-idle callback by reflection,
     * which starts the next-page load.
     */
    private static void scrollToEnd(RecyclerView rv) throws Exception {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void aSearchDropsTheOldQuerysPageAndAFailedPageIsAskedAgain() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransactionListFragment fragment = new TransactionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rv = fragment.getView().findViewById(R.id.rv);
        View loadMore = fragment.getView().findViewById(R.id.layout_load_more);
        EditText keyword = fragment.getView().findViewById(R.id.keyword);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        // a search sent while page 2 is on its way lists only the search's result
        scrollToEnd(rv);
        keyword.setText(invoices.get(5));
        fragment.getView().findViewById(R.id.cari_invoice).performClick();
        // A hidden load-more view means loading has ended.
        waitUntil(() -> loadMore.getVisibility() == View.GONE);
        // Gives a late page-2 reply time to arrive and be processed. The count must stay 1, so a
        // reply for the old query is dropped rather than appended.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, rv.getAdapter().getItemCount());

        // page 2 fails once; the next scroll asks for page 2 again
        keyword.setText("");
        // An empty keyword resets the list to the first 10 rows.
        fragment.getView().findViewById(R.id.cari_invoice).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        // With the stub's down flag set, the page-2 request fails. Loading ends without adding
        // rows.
        server.down = true;
        scrollToEnd(rv);
        waitUntil(() -> loadMore.getVisibility() == View.GONE);
        server.down = false;
        scrollToEnd(rv);
        // The next scroll asks for page 2 again. Reaching 12 shows the failed page was not counted
        // as loaded.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
    }
}
