/*
 * Tests the seller side of an auction sale. The sale is opened from the auction report list, and
 * its fields are checked once loaded from the server. It is then cancelled with a reason through
 * two dialogs, and the test moves on to the seller's complaint screen. setUp gives each test a new
 * server. The sale() helper reads the sale back from the server's order list, so the test can
 * check the status the server stored and not only what the screen shows.
 */
package id.te.bisabayar.activity.tokoonline;

import static id.te.bisabayar.activity.tokoonline.ShopTestData.dialogText;
import static id.te.bisabayar.activity.tokoonline.ShopTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestSupport.waitUntil;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.AuctionReportFragment;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DetailTransaksiLelangActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ShopTestData.enterShop(server, "rina@mail.test", "Rina");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up the order with a fixed id in the server state. A missing order throws
     * AssertionError, so the test fails there instead of getting null later.
     */
    private State.Order sale() {
        for (State.Order o : server.state().orders) if (o.id.equals("190626-0000AN8-4186")) return o;
        throw new AssertionError();
    }

    @Test
    public void saleDetailCancelWithReasonAndComplaint() {
        // the auction report opens the sale
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AuctionReportFragment report = new AuctionReportFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commitNow();
        RecyclerView rv = report.getView().findViewById(R.id.rv);
        // A RecyclerView creates no row views until it is measured and laid out. Without these two
        // calls, findViewHolderForAdapterPosition(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click starts the detail screen. Its intent is captured and reused, so the detail
        // gets the same extras the report passed.
        Intent open = shadowOf(host).getNextStartedActivity();

        DetailTransaksiLelangActivity detail = Robolectric.buildActivity(DetailTransaksiLelangActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        // The info layout turns visible only after the sale has loaded from the server, so the
        // field checks wait for it.
        waitUntil(() -> detail.findViewById(R.id.layout_info).getVisibility() == View.VISIBLE);
        assertEquals("190626-0000AN8-4186", text(root, R.id.no_tagihan));
        assertEquals("Pemenang Lelang", text(root, R.id.pemesan));
        assertEquals("Diproses", text(root, R.id.status_tagihan));
        assertEquals("Earphone Bluetooth", text(root, R.id.nama_produk));

        // status "Dibatalkan" asks a reason and cancels
        detail.findViewById(R.id.update_status).performClick();
        MaterialDialog status = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 2 of the status list is the "Dibatalkan" choice. Confirming it opens a second
        // dialog asking for a reason instead of updating at once.
        status.setSelectedIndex(2);
        ShopTestData.pressPositive();
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("Batalkan Transaksi"));
        reason.getInputEditText().setText("Stok habis");
        ShopTestData.pressPositive();
        waitUntil(() -> dialogText().contains("berhasil dibatalkan"));
        // The success dialog is dismissed before the screen shows the new status.
        ShopTestData.pressPositive();
        waitUntil(() -> text(root, R.id.status_tagihan).equals("Dibatalkan"));
        // The server stores the status in lower case, while the screen shows it capitalised.
        assertEquals("dibatalkan", sale().status);

        // complaint
        detail.findViewById(R.id.komplain_barang).performClick();
        assertEquals(DetailKomplainSisiPenjualActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
