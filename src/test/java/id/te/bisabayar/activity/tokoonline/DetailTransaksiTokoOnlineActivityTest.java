/*
 * Tests the buyer's order detail and the screens it leads to, on a bank-transfer order placed in
 * setUp. open() builds the detail from the invoice extra and waits until the server data has
 * loaded. order() reads the same order back from the server state, so tests can check the stored
 * status and extras. The main test walks through payment confirmation, cancellation, complaint and
 * receipt in that order, because each step depends on the status the previous one left. The other
 * two tests cover a transfer below the total and a cancel on an order already sent.
 */
package id.te.bisabayar.activity.tokoonline;

import static id.te.bisabayar.activity.tokoonline.ShopTestData.dialogText;
import static id.te.bisabayar.activity.tokoonline.ShopTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestSupport.waitUntil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DetailTransaksiTokoOnlineActivityTest {
    private StubServer server;
    /**
     * Id of the order placed in setUp. It is used both as the intent extra and as the key to find
     * the order in the server state.
     */
    private String invoice;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ShopTestData.enterShop(server, "budi@mail.test", "Budi");
        // A fresh order per test, so each one starts in "menunggu pembayaran".
        invoice = ShopTestData.placeOrder(server, "bank_transfer");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DetailTransaksiTokoOnlineActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTransaksiTokoOnlineActivity.class)
                .putExtra("invoice", invoice);
        DetailTransaksiTokoOnlineActivity detail = Robolectric.buildActivity(DetailTransaksiTokoOnlineActivity.class, intent).setup().get();
        // The info layout only becomes visible after the server answers, so callers receive a
        // fully loaded screen.
        waitUntil(() -> detail.findViewById(R.id.layout_info).getVisibility() == View.VISIBLE);
        return detail;
    }

    private State.Order order() {
        for (State.Order o : server.state().orders) if (o.id.equals(invoice)) return o;
        // The invoice is passed to the error, so a failure shows which id was missing.
        throw new AssertionError(invoice);
    }

    @Test
    public void detailThenConfirmPaymentCancelComplainAndReceive() {
        DetailTransaksiTokoOnlineActivity detail = open();
        View root = detail.getWindow().getDecorView();
        assertEquals(invoice, text(root, R.id.no_tagihan));
        assertEquals("Budi", text(root, R.id.pemesan));
        // The method code "bank_transfer" is shown by its display name.
        assertEquals("Transfer Bank", text(root, R.id.metode_pembayaran));
        assertEquals("Menunggu pembayaran", text(root, R.id.status_tagihan));
        assertEquals("kirim pagi", text(root, R.id.catatan_tambahan));
        assertEquals("JNE REG (2-3 hari)", text(root, R.id.kurir));
        assertTrue(text(root, R.id.alamat_penerima).contains("Jl. Dago 1"));
        assertTrue(text(root, R.id.instruksi_pembayaran).contains("BCA 1234567890"));
        // The payment reference contains the invoice, so a transfer can be matched to this order.
        assertTrue(text(root, R.id.berita_pembayaran).contains(invoice));
        assertTrue(text(root, R.id.total_harga_barang).contains("150.000"));
        LinearLayout items = detail.findViewById(R.id.layout_shipping_barang);
        assertEquals(1, items.getChildCount());
        assertEquals("Earphone Bluetooth", text(items, R.id.nama_produk));
        assertEquals("warna hitam", text(items, R.id.catatan_tambahan));
        // The confirm-payment button is shown while the order waits for payment.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.konfirmasi_pembayaran).getVisibility());
        detail.findViewById(R.id.show_hide_tagihan).performClick();
        // Toggling the bill details switches the button label to the close text.
        assertEquals("Tutup rincian", text(root, R.id.show_hide_tagihan));

        // confirm the payment
        detail.findViewById(R.id.konfirmasi_pembayaran).performClick();
        // The confirmation intent carries the invoice. The same intent is handed back through
        // receiveResult below, so the detail sees the result of its own request.
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(invoice, confirm.getStringExtra("invoice"));
        KonfirmasiPembayaranActivity form = Robolectric.buildActivity(KonfirmasiPembayaranActivity.class, confirm).setup().get();
        // The sender name is prefilled with the buyer's name. Only the bank has to be typed.
        assertEquals("Budi", ((EditText) form.findViewById(R.id.nama_pengirim)).getText().toString());
        ((EditText) form.findViewById(R.id.bank_pengirim)).setText("BCA");
        form.findViewById(R.id.kirim_konfirmasi).performClick();
        waitUntil(() -> dialogText().contains("diterima"));
        ShopTestData.pressPositive();
        // Dismissing the "diterima" dialog finishes the form with RESULT_OK.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass the form's result to the detail on its own, so the test
        // delivers it. The detail then shows "Diproses" and hides the confirm button.
        shadowOf(detail).receiveResult(confirm, Activity.RESULT_OK, null);
        waitUntil(() -> text(root, R.id.status_tagihan).equals("Diproses"));
        assertEquals(View.GONE, detail.findViewById(R.id.konfirmasi_pembayaran).getVisibility());

        // cancel with a reason
        detail.findViewById(R.id.batalkan_transaksi).performClick();
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        reason.getInputEditText().setText("Salah pilih barang");
        ShopTestData.pressPositive();
        waitUntil(() -> dialogText().contains("berhasil dibatalkan"));
        ShopTestData.pressPositive();
        waitUntil(() -> text(root, R.id.status_tagihan).equals("Dibatalkan"));
        assertEquals("dibatalkan", order().status);
        // The reason typed in the dialog is stored by the server under "alasan_batal" in the
        // order's extra.
        assertEquals("Salah pilih barang", order().extra.get("alasan_batal").getAsString());
        // Once the order is cancelled, the cancel button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.batalkan_transaksi).getVisibility());

        // complain
        detail.findViewById(R.id.komplain).performClick();
        assertEquals(DetailKomplainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // received, then review
        detail.findViewById(R.id.terima_barang).performClick();
        Intent received = shadowOf(detail).getNextStartedActivity();
        // The receive screen is built from the intent the detail started, so it gets the same
        // extras.
        TerimaBarangActivity terima = Robolectric.buildActivity(TerimaBarangActivity.class, received).setup().get();
        terima.findViewById(R.id.ulas).performClick();
        assertEquals(UlasBarangActivity.class.getName(), shadowOf(terima).getNextStartedActivity().getComponent().getClassName());
        // Built without extras, only to check the review screen starts.
        Robolectric.buildActivity(UlasBarangActivity.class).setup();
    }

    @Test
    public void aTransferBelowTheTotalIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiPembayaranActivity.class)
                .putExtra("invoice", invoice).putExtra("name", "Budi").putExtra("total_bayar", "1000");
        KonfirmasiPembayaranActivity form = Robolectric.buildActivity(KonfirmasiPembayaranActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.bank_pengirim)).setText("BCA");
        form.findViewById(R.id.kirim_konfirmasi).performClick();
        waitUntil(() -> dialogText().contains("kurang dari total tagihan"));
        // After the refusal, the form stays open and the server status is unchanged.
        assertFalse(form.isFinishing());
        assertEquals("menunggu pembayaran", order().status);
    }

    @Test
    public void aSentOrderCannotBeCancelled() {
        // The status is changed directly in the server state before open(), so the detail loads an
        // order that is already sent.
        order().status = "dikirim";
        DetailTransaksiTokoOnlineActivity detail = open();
        // The button is hidden, but performClick still runs its listener. This lets the test send
        // a cancel the screen would not offer, and check that the server's refusal leaves
        // "dikirim" in place.
        assertEquals(View.GONE, detail.findViewById(R.id.batalkan_transaksi).getVisibility());
        // a cancel sent anyway is refused by the server and the status stays
        detail.findViewById(R.id.batalkan_transaksi).performClick();
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        reason.getInputEditText().setText("Terlambat");
        ShopTestData.pressPositive();
        waitUntil(() -> dialogText().contains("gagal dibatalkan"));
        assertEquals("dikirim", order().status);
    }
}
