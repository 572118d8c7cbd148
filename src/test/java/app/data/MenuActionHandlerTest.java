/*
 * Robolectric tests that feed MenuItem2 values to MenuActionHandler.open from a bare host
 * Activity. They check which screen is started and with what extras, or that nothing is started
 * and a dialog appears instead. The open helper builds the item and reads back whatever the call
 * started. The first test maps each menu type to its screen and then checks the types whose extras
 * depend on category, URL, embed flag or the AppConfig menu. The second test checks types that
 * lead to no screen.
 */
package app.data;

import static id.te.bisabayar.activity.AuthActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.MenuItem2;
import id.te.bisabayar.activity.BPJSActivity;
import id.te.bisabayar.activity.BillProductActivity;
import id.te.bisabayar.activity.CustomVoucherActivity;
import id.te.bisabayar.activity.DaftarHargaActivity;
import id.te.bisabayar.activity.DataBonusActivity;
import id.te.bisabayar.activity.DepositActivity;
import id.te.bisabayar.activity.DownlineActivity;
import id.te.bisabayar.activity.MutasiSaldoActivity;
import id.te.bisabayar.activity.PDAMActivity;
import id.te.bisabayar.activity.PLNActivity;
import id.te.bisabayar.activity.PulsaDataActivity;
import id.te.bisabayar.activity.SmsHistoryActivity;
import id.te.bisabayar.activity.TransferSaldoActivity;
import id.te.bisabayar.activity.VoucherActivity;
import id.te.bisabayar.activity.WebViewActivity;
import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuActionHandlerTest {

    /**
     * Labels every item "Label " + type. Returns the next started Intent, or null when open
     * started nothing. getNextStartedActivity removes the intent it returns, so each call sees
     * only what its own open started.
     */
    private static Intent open(Activity host, String type, String category, String url, boolean embed) {
        MenuActionHandler.open(host, new MenuItem2(type, "Label " + type, "", 0, category, url, embed));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void everyMenuTypeOpensItsScreen() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Pairs of menu type and expected screen. Both PLN types, prabayar and pascabayar, go to
        // PLNActivity.
        Object[][] cases = {
                {"pulsa-data", PulsaDataActivity.class}, {"voucher", VoucherActivity.class}, {"pln-prabayar", PLNActivity.class},
                {"pln-pascabayar", PLNActivity.class}, {"pdam", PDAMActivity.class}, {"bpjs-kesehatan", BPJSActivity.class},
                {"tagihan-lain", BillProductActivity.class}, {"ecommerce", HomeTokoOnlineActivity.class}, {"deposit", DepositActivity.class},
                {"daftar_harga", DaftarHargaActivity.class}, {"mutasi", MutasiSaldoActivity.class}, {"downline", DownlineActivity.class},
                {"bonus", DataBonusActivity.class}, {"sms_history", SmsHistoryActivity.class}, {"transfer_saldo", TransferSaldoActivity.class}};
        for (Object[] c : cases) {
            // The type string is the assertion message, so a failing row names itself. Category
            // and URL are empty and embed is false for every row.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), open(host, (String) c[0], "", "", false).getComponent().getClassName());
        }

        // The label extra is the helper's text, here "Label pulsa-data", and the category extra is
        // passed through unchanged.
        Intent pulsa = open(host, "pulsa-data", "data", "", false);
        assertEquals("Label pulsa-data", pulsa.getStringExtra("label"));
        assertEquals("data", pulsa.getStringExtra("category"));
        // custom-tagihan-lain reuses BillProductActivity, marked by the custom-tagihan flag and
        // carrying its category under custom-category.
        Intent bill = open(host, "custom-tagihan-lain", "multifinance", "", false);
        assertEquals(BillProductActivity.class.getName(), bill.getComponent().getClassName());
        assertTrue(bill.getBooleanExtra("custom-tagihan", false));
        assertEquals("multifinance", bill.getStringExtra("custom-category"));

        // custom-voucher needs an entry in the AppConfig menu whose category matches the item's.
        // The matching entry is handed on as a JSON string in the data extra, which is why
        // dest_label can be read back out of it.
        AppConfig.getInstance().setMenu("[{\"transaksi\":[{\"name\":\"secondary\",\"value\":[{\"type\":\"custom-voucher\",\"label\":\"TV Streaming\","
                + "\"icon\":\"ic_giftcard\",\"category\":\"TV Streaming\",\"dest_label\":\"No. HP / Email\"}]}]}]");
        Intent voucher = open(host, "custom-voucher", "TV Streaming", "", false);
        assertEquals(CustomVoucherActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("No. HP / Email", new JSONObject(voucher.getStringExtra("data")).getString("dest_label"));

        // A url item with embed true opens WebViewActivity with the URL as an extra. The same item
        // with embed false becomes a plain ACTION_VIEW intent instead.
        Intent embedded = open(host, "url", "", "http://127.0.0.1/promo/1", true);
        assertEquals(WebViewActivity.class.getName(), embedded.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo/1", embedded.getStringExtra("url"));
        Intent outside = open(host, "url", "", "http://127.0.0.1/promo/1", false);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
    }

    @Test
    public void anUnknownTypeOrAMissingVoucherOnlyShowsAMessage() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Sets the text that an unknown type shows. waitForDialog matches on a substring of it.
        AppConfig.getInstance().setInfoComingSoon("Maaf, fitur ini masih dalam pengembangan");
        // undian is not in the mapping table, so no Intent is started and the coming-soon message
        // is shown.
        assertNull(open(host, "undian", "", "", false));
        waitForDialog("masih dalam pengembangan");
        // No menu entry has the category "tidak ada", so the custom voucher starts nothing and
        // shows the unavailable message instead.
        assertNull(open(host, "custom-voucher", "tidak ada", "", false));
        waitForDialog("voucher sedang tidak tersedia");
    }
}
