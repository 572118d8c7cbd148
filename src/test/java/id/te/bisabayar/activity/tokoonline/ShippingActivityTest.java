/*
 * Tests the checkout screen. Before each test, setUp starts a server, enters the shop, puts two
 * units of product 101 with a note in the cart, and saves a primary address. The main test goes
 * through shipping quotes, a one-off address, a courier choice, coupons, buyer fields and the
 * payment method, in that order. It then pays and checks the order the server stored and that the
 * cart was emptied. The other tests cover the member-as-buyer checkbox, an address with no quotes,
 * and paying while the server is down.
 */
package id.te.bisabayar.activity.tokoonline;

import static id.te.bisabayar.activity.tokoonline.ShopTestData.dialogText;
import static id.te.bisabayar.activity.tokoonline.ShopTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppDatabase;
import app.model.CartItem;
import app.model.ProductDetail;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShippingActivityTest {
    private StubServer server;
    /**
     * A field rather than a local, because it is assigned inside a lambda, and a lambda can only
     * capture effectively final locals.
     */
    private Intent next;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ShopTestData.enterShop(server, "budi@mail.test", "Budi");
        ProductDetail earphone = ShopTestData.product(server, "101", ProductDetail.class);
        // Quantity 2 gives the 300.000 subtotal checked below, which is 150000 per unit.
        AppDatabase.getInstance().insertCartItem(new CartItem(earphone, 2, new JSONArray(), "warna hitam"));
        // The primary flag makes this the default delivery address.
        AppDatabase.getInstance().insertAddress("Budi", "9", "Jawa Barat", "23", "Bandung", "311", "Coblong",
                "Jl. Dago 1", "40132", true, "0812345", "", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkoutWithCourierCouponAndBankTransferPlacesTheOrder() throws Exception {
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class).setup().get();
        View root = shipping.getWindow().getDecorView();
        // cart row, subtotal and the primary address
        assertEquals(1, ((LinearLayout) shipping.findViewById(R.id.layout_item_barang_yg_dibeli)).getChildCount());
        assertEquals("Earphone Bluetooth", text(root, R.id.nama_produk));
        assertTrue(text(root, R.id.subtotal).contains("300.000"));
        assertTrue(text(root, R.id.alamat_penerima).contains("Jl. Dago 1, Coblong, Bandung, Jawa Barat"));
        // the quotes arrive and the first one is selected (400 g -> 1 kg of JNE REG)
        waitUntil(() -> text(root, R.id.nama_ekspedisi).startsWith("JNE REG"));
        assertTrue(text(root, R.id.ongkos_kirim).contains("9.000"));

        // an address for this order only, then a new quote
        shipping.findViewById(R.id.set_alamat).performClick();
        Intent address = shadowOf(shipping).getNextStartedActivity();
        assertEquals(InputAlamatTanpaSaveDiDBActivity.class.getName(), address.getComponent().getClassName());
        // The returned address replaces the recipient without being saved, and triggers a new
        // quote.
        shadowOf(shipping).receiveResult(address, Activity.RESULT_OK, new Intent().putExtra("alamat",
                new app.model.Address(-1L, "Citra", "6", "DKI Jakarta", "153", "Jakarta Selatan", "2102", "Tebet",
                        "Jl. Tebet Raya 9", "12810", "0819", false, "", "")));
        assertEquals("Citra", text(root, R.id.nama_penerima));
        waitUntil(() -> text(root, R.id.nama_ekspedisi).startsWith("JNE REG"));
        assertTrue(text(root, R.id.alamat_penerima).startsWith("Jl. Tebet Raya 9, Tebet"));

        // another courier
        shipping.findViewById(R.id.pilih_kurir).performClick();
        Intent pick = shadowOf(shipping).getNextStartedActivity();
        PilihKurirActivity kurir = Robolectric.buildActivity(PilihKurirActivity.class, pick).setup().get();
        LinearLayout rows = kurir.findViewById(R.id.group_kurir);
        // The three quote rows; index 2 is POS Indonesia Kilat.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        kurir.findViewById(R.id.pilih_kurir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(kurir).getResultCode());
        shadowOf(shipping).receiveResult(pick, Activity.RESULT_OK, shadowOf(kurir).getResultIntent());
        assertTrue(text(root, R.id.nama_ekspedisi).startsWith("POS Indonesia Kilat"));
        // The total of 308000 is the 300000 subtotal plus an 8000 POS fee.
        assertTrue(text(root, R.id.total_pembayaran).contains("308.000"));

        // an unknown coupon is refused, a known one gives its discount, remove resets it
        EditText code = shipping.findViewById(R.id.kode_voucher);
        code.setText("TIDAKADA");
        shipping.findViewById(R.id.cek_voucher).performClick();
        // Either refusal message is accepted.
        waitUntil(() -> dialogText().contains("Voucher TIDAKADA tidak ditemukan") || dialogText().contains("tidak valid"));
        // A refused code leaves the field editable.
        assertTrue(code.isEnabled());
        code.setText("HEMAT10");
        shipping.findViewById(R.id.cek_voucher).performClick();
        // An accepted code disables the field, which is the signal to wait for.
        waitUntil(() -> !code.isEnabled());
        assertTrue(text(root, R.id.potongan_voucher).contains("10.000"));
        // The 10000 discount takes 308000 down to 298000.
        assertTrue(text(root, R.id.total_pembayaran).contains("298.000"));
        shipping.findViewById(R.id.hapus_voucher).performClick();
        assertTrue(code.isEnabled());
        assertEquals("", code.getText().toString());
        assertTrue(text(root, R.id.total_pembayaran).contains("308.000"));
        code.setText("HEMAT10");
        // The coupon is applied again, so the order placed below carries the discount.
        shipping.findViewById(R.id.cek_voucher).performClick();
        waitUntil(() -> !code.isEnabled());

        // the buyer is not the member without the app login
        assertFalse(shipping.findViewById(R.id.pemesan_adalah_member).isEnabled());
        ((EditText) shipping.findViewById(R.id.nama_pemesan)).setText("Budi");
        ((EditText) shipping.findViewById(R.id.alamat_pemesan)).setText("Bandung");

        // bank transfer through the method list and the bank screen
        shipping.findViewById(R.id.pilih_metode_pembayaran).performClick();
        Intent methods = shadowOf(shipping).getNextStartedActivity();
        // The method list receives the discounted total of 298000.
        assertEquals(298000.0, methods.getDoubleExtra("total_pembayaran", 0), 0.1);
        PilihMetodePembayaranActivity list = Robolectric.buildActivity(PilihMetodePembayaranActivity.class, methods).setup().get();
        LinearLayout payments = list.findViewById(R.id.list_payment);
        // Two methods are listed; child 1 is the bank transfer.
        assertEquals(2, payments.getChildCount());
        payments.getChildAt(1).findViewById(R.id.payment_method).performClick();
        Intent bankIntent = shadowOf(list).getNextStartedActivity();
        PilihTransferBankActivity bank = Robolectric.buildActivity(PilihTransferBankActivity.class, bankIntent).setup().get();
        bank.findViewById(R.id.gunakan_metode).performClick();
        // Results are passed back by hand: the bank screen's result goes to the list, which then
        // finishes, and the list's result goes to checkout.
        shadowOf(list).receiveResult(bankIntent, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(shipping).receiveResult(methods, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Transfer Bank", text(root, R.id.nama_metode_pembayaran));

        // pay
        shipping.findViewById(R.id.bayar).performClick();
        // The order is placed asynchronously. The loop keeps reading started activities until the
        // detail intent appears.
        waitUntil(() -> (next = shadowOf(shipping).getNextStartedActivity()) != null);
        assertEquals(DetailTransaksiTokoOnlineActivity.class.getName(), next.getComponent().getClassName());
        // The cart is emptied once the order is placed.
        assertEquals(0, AppDatabase.getInstance().getCartItems().size());
        State.Order order = server.state().orders.get(server.state().orders.size() - 1);
        assertEquals("budi@mail.test", order.owner);
        assertEquals("pos", order.courier);
        // The stored total includes "kode_unik". Subtracting it leaves the 298000 checkout total.
        assertEquals(298000.0, order.total - order.extra.get("kode_unik").getAsDouble(), 0.1);
        DetailTransaksiTokoOnlineActivity detail = Robolectric.buildActivity(DetailTransaksiTokoOnlineActivity.class, next).setup().get();
        assertEquals(order.id, text(detail.getWindow().getDecorView(), R.id.no_tagihan));
    }

    @Test
    public void theMemberIsTheBuyerWhenTickedAfterTheAppLogin() {
        app.data.CustomerPrefs member = app.data.CustomerPrefs.getInstance();
        // The token gives the app login, which enables the checkbox. The name and address fill the
        // buyer fields when it is ticked.
        member.putString("token", "tok-app");
        member.putString("nama", "Demo Agen");
        member.putString("alamat", "Jl. Merdeka 10");
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class).setup().get();
        android.widget.CheckBox buyer = shipping.findViewById(R.id.pemesan_adalah_member);
        assertTrue(buyer.isEnabled());
        buyer.setChecked(true);
        assertEquals("Demo Agen", ((EditText) shipping.findViewById(R.id.nama_pemesan)).getText().toString());
        assertEquals("Jl. Merdeka 10", ((EditText) shipping.findViewById(R.id.alamat_pemesan)).getText().toString());
        buyer.setChecked(false);
        // Unticking clears the buyer fields again.
        assertEquals("", ((EditText) shipping.findViewById(R.id.nama_pemesan)).getText().toString());
    }

    @Test
    public void anAddressWithoutQuotesLeavesNoCourierOfTheOldOne() {
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class).setup().get();
        View root = shipping.getWindow().getDecorView();
        // Waits for the first quote, so a courier is selected before the address changes.
        waitUntil(() -> text(root, R.id.nama_ekspedisi).startsWith("JNE REG"));
        // the stand-in knows no courier route to this district and answers "error"
        shipping.findViewById(R.id.set_alamat).performClick();
        // The server has no courier route for this district and answers with an error.
        shadowOf(shipping).receiveResult(shadowOf(shipping).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("alamat",
                new app.model.Address(-1L, "Dewi", "24", "Papua", "157", "Jayapura", "9999", "Abepura",
                        "Jl. Raya Abepura 3", "99351", "0821", false, "", "")));
        // Waits for the quote's loading dialog to go away, so the error has been handled.
        waitUntil(() -> !dialogText().contains("Sedang menghitung ongkos kirim"));
        shipping.findViewById(R.id.pilih_kurir).performClick();
        // The picker does not open, and a dialog says the courier does not cover the location.
        // This shows the old quote was dropped.
        assertTrue(shadowOf(shipping).getNextStartedActivity() == null);
        assertTrue(dialogText().contains("tidak mendukung lokasi Anda"));
    }

    @Test
    public void payingNeedsACourierFirst() {
        // With down set, no quote can arrive, so no courier is ever selected.
        server.down = true;
        ShippingActivity shipping = Robolectric.buildActivity(ShippingActivity.class).setup().get();
        waitUntil(() -> dialogText().contains("Tidak dapat terhubung ke server"));
        // The connection error dialog is dismissed, so the next dialogText reads the dialog opened
        // by the pay click.
        ShadowDialog.getLatestDialog().dismiss();
        shipping.findViewById(R.id.bayar).performClick();
        // Runs pending main-looper work, so the dialog from the click is shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("Silakan pilih kurir terlebih dahulu"));
        assertTrue(shadowOf(shipping).getNextStartedActivity() == null);
    }
}
