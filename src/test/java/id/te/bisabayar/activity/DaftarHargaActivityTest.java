/*
 * Drives the price-list screen under Robolectric against a fresh stub server logged in as one
 * member, stopped again after each test. The test waits for the group spinner to fill and reads
 * the table's price rows through the ListView found inside the TableView. It then searches for a
 * downline by id and checks that the rows are reloaded with that downline's prices.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.PriceRow;
import de.codecrafters.tableview.TableView;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DaftarHargaActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Walks the table's direct children and returns the first ListView, whose adapter holds
     * PriceRow items. It throws AssertionError when no ListView is attached, so a test fails here
     * rather than on a null.
     */
    private static ListView rows(DaftarHargaActivity activity) {
        TableView<?> table = activity.findViewById(R.id.table_produk);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof ListView) return (ListView) table.getChildAt(i);
        }
        throw new AssertionError("no data rows");
    }

    @Test
    public void thePricesOfEachGroupShowInTheTableAndADownlineSeesItsOwn() {
        DaftarHargaActivity activity = Robolectric.buildActivity(DaftarHargaActivity.class).setup().get();
        Spinner groups = activity.findViewById(R.id.spinner_produk);
        // Waits for the adapter to hold at least two groups; an adapter with a single entry does
        // not end the wait.
        TestSupport.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1);
        // Drains the main looper so that tasks posted to the main thread have run before the
        // spinner and table are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Telkomsel Pulsa", groups.getSelectedItem().toString());
        assertEquals("Kartu:", ((TextView) activity.findViewById(R.id.tv_kartu)).getText().toString());
        PriceRow first = (PriceRow) rows(activity).getAdapter().getItem(0);
        assertEquals("T5", first.getCode());
        assertEquals(5600, first.getPrice(), 0.001);
        assertEquals(3, rows(activity).getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.member)).setText("M1002");
        // Searching for M1002 switches the screen to that downline. The wait below ends only when
        // the card label names it and the spinner has an adapter again.
        activity.findViewById(R.id.cari_member).performClick();
        TestSupport.waitUntil(() -> "Kartu (M1002):".equals(((TextView) activity.findViewById(R.id.tv_kartu)).getText().toString())
                && groups.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row's price is now 5700 rather than 5600, showing the table was refilled with
        // the downline's prices.
        assertEquals(5700, ((PriceRow) rows(activity).getAdapter().getItem(0)).getPrice(), 0.001);
    }
}
