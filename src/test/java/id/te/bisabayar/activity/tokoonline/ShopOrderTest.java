/*
 * Checks the product detail screen and the order flow into the cart against a stub server. A
 * product is fetched straight from the shop's product endpoint and passed to the screens as the
 * "produk" extra. The detail screen's links and buttons are checked through the intents they
 * start. In the order form, the chosen variant and quantity decide the unit price stored in the
 * cart. The cart test then reads the rows and total built from AppDatabase, edits one row through
 * the edit form's result, and removes rows until the cart is empty.
 */
package id.te.bisabayar.activity.tokoonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.model.CartItem;
import app.model.ProductDetail;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

/** Product detail and ordering: variants, wholesale tiers, the cart's rows, edit and removal. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No API base URL is set here; product() builds its request address from the server base
        // itself.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A product as the product endpoint sends it. */
    private ProductDetail product(String name) throws Exception {
        // The token is registered on the server before the request, so the endpoint accepts it as
        // a session.
        server.state().shopTokens.put("guest-token", "budi@gmail.com");
        // The request runs synchronously on the test thread. Only the first product in the reply's
        // data array is kept, so the name must match at least one product or getJSONObject fails.
        JSONObject reply = AndroidNetworking.post(server.base() + "/shop/product").addBodyParameter("token_session", "guest-token")
                .addBodyParameter("filter_home", name).build().executeForJSONObject().getResult();
        // Gson maps that JSON object onto ProductDetail, the type the screens take as the "produk"
        // extra.
        return new Gson().fromJson(reply.getJSONArray("data").getJSONObject(0).toString(), ProductDetail.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Exact text match over the group's children, each cast to Chip; fails the test when none
     * matches.
     */
    private static Chip chip(ChipGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (((Chip) group.getChildAt(i)).getText().toString().equals(label)) return (Chip) group.getChildAt(i);
        throw new AssertionError("no chip " + label);
    }

    @Test
    public void detailShowsTheProductAndItsActions() throws Exception {
        ProductDetail kaos = product("Kaos Polos");
        DetailBarangActivity detail = Robolectric.buildActivity(DetailBarangActivity.class,
                new Intent().putExtra("produk", kaos)).setup().get();
        assertEquals("Kaos Polos", text(detail, R.id.nama_produk));
        assertEquals("Rp 50.000", text(detail, R.id.harga));
        assertEquals("Rp 60.000", text(detail, R.id.harga_coret));
        assertEquals("Tersedia (20)", text(detail, R.id.stok));
        assertEquals("Katun 30s, ukuran S-XL.", text(detail, R.id.deskripsi));
        assertTrue(text(detail, R.id.variasi).contains("XL (Rp 55.000)"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_grosir).getVisibility());

        // The product has two images. Clicking the second opens the full-size viewer with that
        // image's URL, built from the server's images path and product id 201.
        LinearLayout images = detail.findViewById(R.id.layout_gambar);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(server.base() + "/images/shop/201b.png", full.getStringExtra("url_image"));
        assertFalse(Robolectric.buildActivity(FullImageActivity.class, full).setup().get().isFinishing());

        // The web link and the share text both use the server base plus the product path with id
        // 201. Sharing goes through a chooser, so the text sits in the wrapped EXTRA_INTENT.
        detail.findViewById(R.id.lihat_di_web).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.base() + "/produk/201", view.getDataString());

        detail.findViewById(R.id.bagikan).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kaos Polos\n" + server.base() + "/produk/201", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.ulasan).performClick();
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        // The reviews screen is built from the intent the detail screen started, and its list
        // holds twenty reviews for this product.
        UlasanBarangActivity ulasan = Robolectric.buildActivity(UlasanBarangActivity.class, reviews).setup().get();
        assertEquals(20, ((RecyclerView) ulasan.findViewById(R.id.rv)).getAdapter().getItemCount());

        detail.findViewById(R.id.beli).performClick();
        // Buying starts the order form for a result with request code 1; a RESULT_OK reply
        // finishes the detail screen.
        ShadowActivity.IntentForResult buy = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(InputDetailPesananActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(1, buy.requestCode);
        shadowOf(detail).receiveResult(buy.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    private InputDetailPesananActivity order(ProductDetail p) {
        return Robolectric.buildActivity(InputDetailPesananActivity.class, new Intent().putExtra("produk", p)).setup().get();
    }

    @Test
    public void orderAddsToCartAndTheCartPricesEditsAndRemovesRows() throws Exception {
        ProductDetail kaos = product("Kaos Polos");

        // Size XL has its own price: the wholesale box goes away.
        InputDetailPesananActivity first = order(kaos);
        // The wholesale box shows until a variant with its own price is chosen.
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_grosir).getVisibility());
        chip(first.findViewById(R.id.group_variasi_warna), "Hitam").setChecked(true);
        chip(first.findViewById(R.id.group_variasi_ukuran), "XL").setChecked(true);
        assertEquals(View.GONE, first.findViewById(R.id.layout_grosir).getVisibility());
        ((Spinner) first.findViewById(R.id.jumlah)).setSelection(1);
        ((EditText) first.findViewById(R.id.catatan_tambahan)).setText("bungkus kado");
        // Spinner position 1 orders two pieces, one more than the index. Buying saves the row and
        // finishes the form with RESULT_OK.
        first.findViewById(R.id.beli).performClick();
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        // No variant price and 3 pieces: the wholesale tier applies.
        InputDetailPesananActivity second = order(kaos);
        // Size M has no price of its own, so the base price and the wholesale box stay.
        chip(second.findViewById(R.id.group_variasi_ukuran), "M").setChecked(true);
        assertEquals(View.VISIBLE, second.findViewById(R.id.layout_grosir).getVisibility());
        ((Spinner) second.findViewById(R.id.jumlah)).setSelection(2);
        // Position 2 orders three pieces, enough for the wholesale tier, so the unit price is
        // 45.000 instead of 50.000; the cart then holds 2 + 3 = 5 pieces.
        second.findViewById(R.id.beli).performClick();
        assertEquals(5, AppDatabase.getInstance().sumCartQuantity());

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LinearLayout rows = cart.findViewById(R.id.layout_item_cart);
        assertEquals(2, rows.getChildCount());
        assertEquals("2 x Rp 55.000", ((TextView) rows.getChildAt(0).findViewById(R.id.holder_harga)).getText().toString());
        assertEquals("Hitam, XL", ((TextView) rows.getChildAt(0).findViewById(R.id.variasi)).getText().toString());
        assertEquals("bungkus kado", ((TextView) rows.getChildAt(0).findViewById(R.id.catatan)).getText().toString());
        assertEquals("3 x Rp 45.000", ((TextView) rows.getChildAt(1).findViewById(R.id.holder_harga)).getText().toString());
        // Rows follow the order in which items were added, and the total is 2 × 55.000 + 3 ×
        // 45.000 = 110.000 + 135.000 = 245.000.
        assertEquals("Rp 245.000", text(cart, R.id.total_belanja));

        // Edit the second row: the form opens filled in, and saving replaces the row.
        rows.getChildAt(1).findViewById(R.id.ubah).performClick();
        // Editing starts the edit form for a result. It is built from the recorded intent and
        // opens with the row's three pieces as spinner position 2 and size M checked.
        ShadowActivity.IntentForResult edit = shadowOf(cart).getNextStartedActivityForResult();
        EditDetailPesananActivity editor = Robolectric.buildActivity(EditDetailPesananActivity.class, edit.intent).setup().get();
        assertEquals("Ubah Pesanan", editor.getTitle().toString());
        assertEquals(2, ((Spinner) editor.findViewById(R.id.jumlah)).getSelectedItemPosition());
        assertTrue(chip(editor.findViewById(R.id.group_variasi_ukuran), "M").isChecked());
        ((Spinner) editor.findViewById(R.id.jumlah)).setSelection(0);
        // Position 0 drops the row to one piece, below the wholesale tier, so its price returns to
        // 50.000. The editor's result code is handed to the cart, which rebuilds its rows.
        editor.findViewById(R.id.beli).performClick();
        shadowOf(cart).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertEquals(2, rows.getChildCount());
        assertEquals("1 x Rp 50.000", ((TextView) rows.getChildAt(1).findViewById(R.id.holder_harga)).getText().toString());
        // The edited row replaces the old one instead of adding a third, and the total becomes
        // 110.000 + 50.000 = 160.000.
        assertEquals("Rp 160.000", text(cart, R.id.total_belanja));

        // Remove both rows: the empty cart says so and hides the pay bar.
        rows.getChildAt(0).findViewById(R.id.hapus).performClick();
        // Removing the first row leaves only the edited one, so the total equals its 50.000.
        assertEquals(1, rows.getChildCount());
        assertEquals("Rp 50.000", text(cart, R.id.total_belanja));
        rows.getChildAt(0).findViewById(R.id.hapus).performClick();
        assertEquals(0, rows.getChildCount());
        // With no rows left the pay bar is hidden, and the database holds no cart items either.
        assertEquals(View.GONE, cart.findViewById(R.id.layout_bayar).getVisibility());
        assertTrue(((ArrayList<CartItem>) AppDatabase.getInstance().getCartItems()).isEmpty());
    }
}
