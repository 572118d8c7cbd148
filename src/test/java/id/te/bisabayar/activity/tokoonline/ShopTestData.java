/*
 * Test helpers for the shop screens that talk to a StubServer over plain HTTP and fill the app's
 * singletons before a screen opens. enterShop has to run first: it sets the ApiUrls base to the
 * server's /shop path, gets a token_session from the token route and stores it in GuestPrefs, then
 * copies the config route's data into ConfigPrefs. product and placeOrder send the token stored in
 * GuestPrefs, so they rely on that earlier call. All three go through post, which sends a JSON
 * body and parses the JSON reply. dialogText and pressPositive act on the last dialog still
 * showing, as found by TestSupport.showing.
 */
package id.te.bisabayar.activity.tokoonline;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.model.ProductDetail;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import server.StubServer;

/** Test set-up for the shop screens: a guest session, the shop config and orders, all from the stand-in. */
final class ShopTestData {
    private ShopTestData() {
    }

    /** Points the shop at the stand-in, signs a guest in (as the app's token route does) and stores the config. */
    static String enterShop(StubServer server, String id, String name) throws Exception {
        ApiUrls.getInstance().setBaseUrl(server.base() + "/shop");
        // The guest id and name go to the server, which returns the session under
        // data.token_session. A reply without these keys makes getJSONObject or getString throw
        // JSONException, which fails the test.
        JSONObject token = post(server, "token", new JSONObject().put("using", "google").put("id", id).put("name", name));
        String session = token.getJSONObject("data").getString("token_session");
        GuestPrefs guest = GuestPrefs.getInstance();
        guest.setToken(session);
        guest.setId(id);
        guest.setName(name);
        guest.setUsing("google");
        JSONObject config = post(server, "config", new JSONObject()).getJSONObject("data");
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // Each list is stored as its JSON text through toString and is not parsed here. per_page
        // is the only value read as a number, and it comes from the nested config object.
        prefs.setCategory(config.getJSONArray("category").toString());
        prefs.setSort(config.getJSONArray("sort").toString());
        prefs.setPerPage(config.getJSONObject("config").getInt("per_page"));
        prefs.setCourier(config.getJSONArray("courier").toString());
        prefs.setPayment(config.getJSONArray("payment").toString());
        prefs.setStatusTrx(config.getJSONArray("status_trx").toString());
        prefs.setAccountType(config.getJSONArray("account_type").toString());
        return session;
    }

    /**
     * Fetches products with the stored session and per_page sent as the string "50". The row whose
     * id equals the given one is turned into the requested ProductDetail type by Gson, so
     * product(server, "101", X.class) returns the row with id "101". A product that is not among
     * the returned rows gives an AssertionError.
     */
    static <T extends ProductDetail> T product(StubServer server, String id, Class<T> type) throws Exception {
        JSONObject reply = post(server, "product", new JSONObject().put("token_session", GuestPrefs.getInstance().getToken()).put("per_page", "50"));
        // The data array is read again on each turn. An empty array skips the loop and ends in the
        // AssertionError.
        for (int i = 0; i < reply.getJSONArray("data").length(); i++) {
            JSONObject row = reply.getJSONArray("data").getJSONObject(i);
            if (row.getString("id").equals(id)) return new Gson().fromJson(row.toString(), type);
        }
        throw new AssertionError("no product " + id);
    }

    /** An order of the signed-in guest, placed through the stand-in's checkout; returns its invoice. */
    static String placeOrder(StubServer server, String method) throws Exception {
        // The cart holds one item, product 101 with a quantity of 1, and the courier is jne REG.
        // Only the payment method changes between calls.
        JSONObject body = new JSONObject()
                .put("token_session", GuestPrefs.getInstance().getToken())
                .put("cart", new org.json.JSONArray().put(new JSONObject().put("id_produk", "101").put("jumlah_produk", 1)
                        .put("warna_produk", new org.json.JSONArray()).put("catatan_produk", "warna hitam")))
                .put("courier", new JSONObject().put("code", "jne").put("service", "REG"))
                .put("metode_pembayaran", method)
                .put("alamat_pengiriman", new JSONObject().put("nama_penerima", "Budi").put("telp_penerima", "0812345")
                        .put("id_kecamatan", "311").put("alamat", "Jl. Dago 1").put("kodepos", "40132"))
                .put("catatan_tambahan", "kirim pagi").put("nama_pemesan", "Budi").put("alamat_pemesan", "Bandung");
        return post(server, "checkout", body).getJSONObject("data").getString("invoice");
    }

    /**
     * Posts the body as UTF-8 JSON to base/shop/route and parses the whole reply as a JSONObject;
     * setDoOutput(true) makes HttpURLConnection use POST. A status of 400 or above makes
     * getInputStream throw an IOException, so the test fails without seeing the error body. A
     * reply that is not a JSON object throws JSONException.
     */
    static JSONObject post(StubServer server, String route, JSONObject body) throws Exception {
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
     * Reads the text of the view with that id under root. It throws NullPointerException when
     * there is no such view and ClassCastException when the view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest dialog still showing, or "" (title and message of alert dialogs, content of MaterialDialogs). */
    static String dialogText() {
        Dialog d = testutil.TestSupport.showing(Dialog.class);
        if (d == null || !d.isShowing()) return "";
        StringBuilder b = new StringBuilder();
        // Texts are collected depth-first from the window's decor view, one per line. The result
        // therefore ends with a newline whenever any TextView is found, and an empty TextView adds
        // a blank line.
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    /** Presses the positive button of the latest dialog (alert or MaterialDialog) and runs what it posts. */
    static void pressPositive() {
        Dialog d = testutil.TestSupport.showing(Dialog.class);
        // Any dialog that is not an androidx AlertDialog is cast to MaterialDialog. A platform
        // AlertDialog therefore ends in ClassCastException, and no dialog at all (null fails
        // instanceof) ends in NullPointerException.
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((com.afollestad.materialdialogs.MaterialDialog) d).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        }
        // Idling the main looper runs whatever the click handler posted to the main thread before
        // this method returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Recursion visits every descendant. Buttons and EditTexts are TextViews, so their text is
     * included too.
     */
    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
