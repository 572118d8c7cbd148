/*
 * Checks deleting stored data by age. setUp puts one transaction and one chat at 40 days old and
 * one of each at 1 day old. chooseDays walks the delete dialogs to a chosen option, and each test
 * finishes the last dialog and checks that only the recent rows remain.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.AppDatabase;
import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class PenyimpananActivityTest {

    private static String daysAgo(int days) {
        // The long literal keeps the product from overflowing int: 40 days is 3,456,000,000 ms,
        // above the int maximum of 2,147,483,647.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Before
    public void setUp() {
        AppDatabase db = AppDatabase.getInstance();
        // Apart from ids and serials only the date differs between the two rows, so which row
        // survives depends on age alone.
        db.insertTransaction("TRX1", daysAgo(40), "T5", "Telkomsel 5.000", 5600, "081211112222", "success", "SN1", 0, "", "pulsa-data", "", "", "", "", "pulsa");
        db.insertTransaction("TRX2", daysAgo(1), "T5", "Telkomsel 5.000", 5600, "081211112222", "success", "SN2", 0, "", "pulsa-data", "", "", "", "", "pulsa");
        db.insertChat("lama", daysAgo(40), "operator", "cs");
        db.insertChat("baru", daysAgo(1), "operator", "cs");
    }

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static PenyimpananActivity chooseDays(int option) {
        PenyimpananActivity activity = Robolectric.buildActivity(PenyimpananActivity.class).setup().get();
        // Both counts must read 2 before deleting, so a later 1 proves a row was removed.
        assertEquals("2", ((TextView) activity.findViewById(R.id.jumlah_transaksi)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.jumlah_chat)).getText().toString());
        activity.findViewById(R.id.hapus_data).performClick();
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        // The index chooses an option in the list dialog; as the tests below show, 3 leads to
        // keeping 30 days and 6 to typing a count.
        latest().setSelectedIndex(option);
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        return activity;
    }

    @Test
    public void dataOlderThanTheChosenDaysIsDeletedAndTheCountsShown() {
        // Keeping 30 days drops the rows dated 40 days ago and keeps those dated 1 day ago,
        // leaving 1 of each.
        PenyimpananActivity activity = chooseDays(3);
        assertTrue(latest().getContentView().getText().toString().contains("disisakan 30 hari terakhir"));
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Data Terhapus", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) activity.findViewById(R.id.jumlah_transaksi)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.jumlah_chat)).getText().toString());
    }

    @Test
    public void aManualDayCountMustBeAtLeastOne() {
        PenyimpananActivity activity = chooseDays(6);
        MaterialDialog input = latest();
        input.getInputEditText().setText("0");
        // 0 is below the minimum of 1, so a toast appears and the input dialog stays open for
        // another try.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Silakan sisakan data minimal 1 hari", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        input.getInputEditText().setText("2");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // With 2 days kept, the 40-day-old transaction goes and the 1-day-old one stays.
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.jumlah_transaksi)).getText().toString());
    }
}
