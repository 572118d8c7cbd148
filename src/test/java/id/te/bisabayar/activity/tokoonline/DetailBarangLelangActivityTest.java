/*
 * Robolectric tests for the auction item screen and the finished-bid screen. Each test runs
 * against a local server that setUp starts and tearDown stops. The first test reads item 102 from
 * that server and passes it in the "produk" extra. It then drives the bid stepper, the bid
 * confirmation and the share button. The second test builds the finished-bid screen without any
 * extra and checks the item it shows.
 */
package id.te.bisabayar.activity.tokoonline;

import static id.te.bisabayar.activity.tokoonline.ShopTestData.dialogText;
import static id.te.bisabayar.activity.tokoonline.ShopTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Product;
import id.te.bisabayar.ui.NumericEditText;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DetailBarangLelangActivityTest {
    /**
     * Started fresh in each setUp and stopped in tearDown, so orders or status changes made by one
     * test do not carry into the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The shop session is entered before any activity is built, so each screen starts with a
        // logged-in shop user.
        ShopTestData.enterShop(server, "rina@mail.test", "Rina");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void itemShowsNameTimeLeftAndTheBidStepsWithinTheMinimum() throws Exception {
        // The item is read from the server's data as a Product, so it can travel in the intent
        // extra the screen reads.
        Product item = ShopTestData.product(server, "102", Product.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailBarangLelangActivity.class).putExtra("produk", item);
        DetailBarangLelangActivity detail = Robolectric.buildActivity(DetailBarangLelangActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Powerbank 10000 mAh", text(root, R.id.nama_produk));
        assertTrue(text(root, R.id.harga_nett).contains("175.000"));
        assertTrue(text(root, R.id.sisa_waktu).matches("\\d+ hari \\d\\d:\\d\\d:\\d\\d"));

        NumericEditText bid = detail.findViewById(R.id.nilai_bid);
        // The bid field starts at 100000, which is the minimum bid for this item.
        assertEquals(100000, bid.getDecimal().intValue());
        // never below the minimum
        detail.findViewById(R.id.kurangi_bid).performClick();
        // Pressing minus at the minimum leaves the value at 100000 instead of going below it, and
        // shows a dialog about the minimum bid.
        assertEquals(100000, bid.getDecimal().intValue());
        assertTrue(dialogText().contains("minimum bid"));
        // up and down by the step
        detail.findViewById(R.id.tambahkan_bid).performClick();
        detail.findViewById(R.id.tambahkan_bid).performClick();
        // Two plus presses from 100000 give 130000, so the step is 15000. One minus after that
        // gives 115000.
        assertEquals(130000, bid.getDecimal().intValue());
        detail.findViewById(R.id.kurangi_bid).performClick();
        assertEquals(115000, bid.getDecimal().intValue());
        // bid asks for confirmation with the amount
        detail.findViewById(R.id.bid).performClick();
        assertTrue(dialogText().contains("Konfirmasi Bid"));
        // The dialog formats the amount with a dot as thousands separator: 115000 is shown as
        // "115.000".
        assertTrue(dialogText().contains("115.000"));
        // share
        detail.findViewById(R.id.bagikan_barang).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        // Sharing goes through a chooser intent rather than a fixed target app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void finishedBidShowsTheItem() {
        // Built with no intent, so the item checked below does not come from an extra set by this
        // test.
        DetailBidSelesaiActivity done = Robolectric.buildActivity(DetailBidSelesaiActivity.class).setup().get();
        assertEquals("Sarung Celana Sarung SARCEL Grosir Promo LEBARAN", text(done.getWindow().getDecorView(), R.id.nama_produk));
        assertTrue(text(done.getWindow().getDecorView(), R.id.harga_nett).contains("52.000"));
    }
}
