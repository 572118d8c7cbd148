/*
 * Checks ReceiptHelper. It builds the receipt text of a stored transaction and turns that text's
 * markup into preview text or printer bytes. setUp loads a struk format with templates for
 * pulsa_data, pln_prabayar and bill_global, and puts the agent and upline names into CustomerPrefs
 * for the templates to read.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppConfig;
import app.data.AppDatabase;
import app.data.CustomerPrefs;

/** The receipt text of a stored transaction: the feature's template from struk-format, filled from the row. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptHelperTest {

    @Before
    public void setUp() {
        // The template keys use underscores while rows store features with hyphens, so a
        // pulsa-data row is filled from pulsa_data.
        AppConfig.getInstance().setStrukFormat("{\"pulsa_data\":\"{bold}{trx_code}{normal}{enter}{trx_id} {trx_datetime}{enter}"
                + "{trx_destination} {status} {sn_reff}{enter}{nama_account} / {nama_upline}\","
                + "\"pln_prabayar\":\"TOKEN {sn_reff} {nama} {detail}\",\"bill_global\":\"TAGIHAN {nama} {detail} {status}\"}");
        // The nama key fills {nama_account} and nama_upline fills {nama_upline}, whereas {nama}
        // comes from the row.
        CustomerPrefs.getInstance().putString("nama", "Agen Maju");
        CustomerPrefs.getInstance().putString("nama_upline", "Pusat Jaya");
    }

    @Test
    public void templateOfTheFeatureIsFilledFromTheStoredTransaction() {
        AppDatabase.getInstance().insertTransaction("TRX1", "2024-05-01 08:00:00", "T5", "Telkomsel 5.000", 5600, "081234567890",
                "success", "SN123", 94400, "ok", "pulsa-data", "", "", "", "", "");
        AppDatabase.getInstance().insertTransaction("TRX2", "2024-05-01 09:00:00", "PLN20", "PLN 20.000", 20500, "12345678901",
                "success", "1111-2222", 73900, "ok", "pln-prabayar", "BUDI", "0811", "R1/900VA", null, "");
        AppDatabase.getInstance().insertTransaction("TRX3", "2024-05-01 10:00:00", "PDAM", "PDAM", 50000, "998877",
                "pending", "", 23900, "ok", "pdam", "SITI", "0812", "Periode MEI", "", "");

        String text = ReceiptHelper.buildMessage("TRX1");
        // {trx_code} takes the product code T5, not the product name, and the markup tags stay in
        // the text.
        assertEquals("{bold}T5{normal}{enter}TRX1 2024-05-01 08:00:00{enter}081234567890 success SN123{enter}Agen Maju / Pusat Jaya", text);
        // {sn_reff}, {nama} and {detail} come from the row's serial, name and detail columns,
        // giving 1111-2222, BUDI and R1/900VA.
        assertEquals("TOKEN 1111-2222 BUDI R1/900VA", ReceiptHelper.buildMessage("TRX2"));
        // a feature without its own template takes the bill one
        assertEquals("TAGIHAN SITI Periode MEI pending", ReceiptHelper.buildMessage("TRX3"));

        // the preview text drops the markup and turns {enter} into new lines
        String preview = ReceiptHelper.formatText(RuntimeEnvironment.getApplication(), text);
        assertTrue(preview, preview.contains("T5") && preview.contains("081234567890 success SN123") && !preview.contains("{"));
    }

    @Test
    public void printerBytesCarryTheEscPosCodesOfTheMarkup() {
        // Each markup tag becomes a three-byte command, {enter} becomes a newline, plain
        // characters pass through, and one final newline is added after D.
        byte[] bytes = ReceiptHelper.toPrintBytes("{bold}A{normal}{enter}{double_width_height}B{double_width}C{double_height}D");
        org.junit.Assert.assertArrayEquals(new byte[]{0x1B, 0x45, 1, 'A', 0x1B, 0x21, 0, '\n', 0x1D, 0x21, 0x11, 'B',
                0x1D, 0x21, 0x10, 'C', 0x1D, 0x21, 0x01, 'D', '\n'}, bytes);
    }

    @Test
    public void aReceiptStoredWithTheTransactionWins() {
        // TRX9 is stored with its own receipt text, and buildMessage returns that text unchanged
        // instead of filling a template.
        AppDatabase.getInstance().insertTransaction("TRX9", "2024-05-02 08:00:00", "T10", "Telkomsel 10.000", 10550, "081234567890",
                "success", "SN9", 90000, "ok", "pulsa-data", "", "", "", "{bold}STRUK SERVER{normal}", "");
        assertEquals("{bold}STRUK SERVER{normal}", ReceiptHelper.buildMessage("TRX9"));
    }
}
