/*
 * Tests the auction home fragment and the auction list screen against a StubServer serving the
 * shop API. setUp gets a guest token from the token route and copies category, per_page and sort
 * from the config route into ConfigPrefs before any screen is built. The fragment then finds its
 * session and settings already stored. post is a raw JSON POST used only for this setup and goes
 * around the app's own client. The single test walks from the home previews to the detail, sell
 * and list screens, then checks that the list's countdown ticks while resumed and stops on pause.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestSupport.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.model.Product;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import id.te.bisabayar.activity.tokoonline.DetailBarangLelangActivity;
import id.te.bisabayar.activity.tokoonline.ListBarangLelangActivity;
import id.te.bisabayar.activity.tokoonline.PrepareImagesLelangActivity;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AuctionFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so data changed by one test cannot leak
        // into the next.
        server = TestSupport.startServer();
        ApiUrls.getInstance().setBaseUrl(server.base() + "/shop");
        // The session token is read from data.token_session in the token route's reply.
        GuestPrefs.getInstance().setToken(post("token", new JSONObject().put("using", "google").put("id", "rina@mail.test"))
                .getJSONObject("data").getString("token_session"));
        JSONObject config = post("config", new JSONObject()).getJSONObject("data");
        ConfigPrefs.getInstance().setCategory(config.getJSONArray("category").toString());
        ConfigPrefs.getInstance().setPerPage(config.getJSONObject("config").getInt("per_page"));
        ConfigPrefs.getInstance().setSort(config.getJSONArray("sort").toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends body as UTF-8 JSON to server.base() + "/shop/" + route and parses the reply.
     * getInputStream throws on an HTTP error status, so a failing setup call fails the test right
     * away.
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

    /**
     * Measures and lays out at a fixed 480x800 so the RecyclerView creates and binds its rows.
     * Without a layout pass, findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void auctionHomeShowsCategoriesPreviewsAndAListWithALiveCountdown() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AuctionFragment fragment = new AuctionFragment();
        // commitNow attaches the fragment synchronously, so getView is usable on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        // the plain category list: Fashion; one preview row: Elektronik with its two items
        RecyclerView categories = view.findViewById(R.id.kategori_produk);
        assertEquals(1, categories.getAdapter().getItemCount());
        LinearLayout previews = view.findViewById(R.id.layout_preview_produk);
        assertEquals(1, previews.getChildCount());
        // The preview title shows the category name followed by its item count in parentheses.
        assertEquals("Elektronik (2)", ((TextView) previews.getChildAt(0).findViewById(R.id.nama_preview)).getText().toString());
        RecyclerView row = previews.getChildAt(0).findViewById(R.id.list_preview_produk);
        // The preview row's items load asynchronously, so the test waits for both before laying
        // the row out.
        waitUntil(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 2);
        layout(row);
        RecyclerView.ViewHolder first = row.findViewHolderForAdapterPosition(0);
        assertEquals("Earphone Bluetooth", ((TextView) first.itemView.findViewById(R.id.nama_produk)).getText().toString());
        // Only the word hari is checked, so the test does not depend on the exact remaining time.
        assertTrue(((TextView) first.itemView.findViewById(R.id.sisa_waktu)).getText().toString().contains("hari"));
        // an item opens its detail with the product
        first.itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailBarangLelangActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked product travels as a Serializable extra named produk.
        assertEquals("Earphone Bluetooth", ((Product) detail.getSerializableExtra("produk")).getTitle());
        // the sell button
        view.findViewById(R.id.fab).performClick();
        assertEquals(PrepareImagesLelangActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // "selengkapnya" opens the category's list
        previews.getChildAt(0).findViewById(R.id.selengkapnya).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(ListBarangLelangActivity.class.getName(), list.getComponent().getClassName());
        // The category id is passed as the string "1", not as an int.
        assertEquals("1", list.getStringExtra("category_id"));

        // the list: paged items with a countdown that runs only while the screen is shown
        ActivityController<ListBarangLelangActivity> controller = Robolectric.buildActivity(ListBarangLelangActivity.class, list).setup();
        RecyclerView rv = controller.get().findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv);
        TextView left = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sisa_waktu);
        String before = left.getText().toString();
        // Waits over a second of wall time, then runs the main-looper work posted meanwhile. The
        // visible remaining time must differ afterwards.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out again so the first row is rebound with the updated text before it is read.
        layout(rv);
        left = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sisa_waktu);
        assertNotEquals(before, left.getText().toString());
        // After pause the same wait must leave the text unchanged, showing the countdown stops
        // while the screen is not resumed.
        controller.pause();
        String paused = left.getText().toString();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, left.getText().toString());
    }
}
