/*
 * Drives the home screen of a logged-in member through the HomeActivityTest helpers, against a
 * stub server started for each test with the API base URL pointed at it. Helpers wait for a
 * RecyclerView row to be bound, read a tile's label, and find the bottom sheet that is currently
 * showing. The tests cover editing, reordering and saving the favourite menu and reading it back
 * in a new activity, the debounced service search, the running text dialog, and the More sheet
 * with and without its group. A last test checks that a menu row bound twice keeps the icon of its
 * latest item.
 */
package app.home;

import static id.te.bisabayar.activity.AuthActivityTest.nextStarted;
import static id.te.bisabayar.activity.AuthActivityTest.waitForDialog;
import static id.te.bisabayar.activity.HomeActivityTest.logIn;
import static id.te.bisabayar.activity.HomeActivityTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;
import app.model.MenuItem2;
import app.ui.adapter.MenuAdapter;
import id.te.bisabayar.activity.HomeActivity;
import id.te.bisabayar.activity.HomeActivityTest;
import id.te.bisabayar.activity.PulsaDataActivity;
import id.te.bisabayar.activity.TransferSaldoActivity;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The endpoint registry is pointed at this run's server, because each stub server has its
        // own base address.
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        // WorkManager is initialised before the login and home screens run.
        HomeActivityTest.initWorkManager();
        logIn("081234567890", "secret", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Rows are bound only after layout, so this waits until a view holder exists at the position
     * and then returns its item view.
     */
    private static View tile(RecyclerView list, int position) {
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) tile(list, position).findViewById(R.id.nama)).getText().toString();
    }

    /**
     * Returns the first shown BottomSheetDialog that is still showing, which skips sheets already
     * dismissed. If no sheet is showing, the test fails.
     */
    private static BottomSheetDialog sheet() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog && d.isShowing()) return (BottomSheetDialog) d;
        }
        throw new AssertionError("no sheet shown");
    }

    @Test
    public void favouritesAreEditedReorderedAndKeptAcrossRestarts() {
        HomeActivity home = openHome();
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView grid = home.findViewById(R.id.rv_menu);
        assertEquals("Pulsa", label(grid, 0));
        // The grid shows the favourites plus one more tile. With ten favourites that tile sits at
        // position 10, and tapping it opens the editing sheet together with a hint dialog.
        tile(grid, 10).findViewById(R.id.layout_icon).performClick();
        waitForDialog("Sentuh dan Tahan Menu");
        BottomSheetDialog sheet = sheet();
        RecyclerView favourites = sheet.findViewById(R.id.rv);
        RecyclerView others = sheet.findViewById(R.id.rv_layanan_lain);
        assertEquals(10, favourites.getAdapter().getItemCount());
        // All the menus start out as favourites, so the other-services list is empty.
        assertEquals(0, others.getAdapter().getItemCount());

        // Edit mode reveals the save button. In this mode, tapping a favourite's icon moves it to
        // the other list, so the counts go from 10 and 0 to 9 and 1.
        sheet.findViewById(R.id.edit_menu_favorit).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.simpan_menu_favorit).getVisibility());
        tile(favourites, 0).findViewById(R.id.layout_icon).performClick();
        assertEquals(9, favourites.getAdapter().getItemCount());
        assertEquals(1, others.getAdapter().getItemCount());
        // a drag of the first favourite onto the second swaps them
        assertTrue(new ReorderCallback(fragment, 0x3f, 0).onMove(favourites,
                favourites.findViewHolderForAdapterPosition(0), favourites.findViewHolderForAdapterPosition(1)));
        // Saving writes both lists to CustomerPrefs and rebuilds the grid.
        sheet.findViewById(R.id.simpan_menu_favorit).performClick();

        JSONArray saved = CustomerPrefs.getInstance().getMenuFavorite();
        assertEquals(9, saved.length());
        // Removing Pulsa moved Paket Data to the front, and the swap put Voucher ahead of it. So
        // saved index 0 is voucher, and the grid now starts with Voucher followed by Paket Data.
        assertEquals("voucher", saved.optJSONObject(0).optString("fitur"));
        // The removed tile is kept in the archived list under its category.
        assertEquals("pulsa", CustomerPrefs.getInstance().getMenuArchived().optJSONObject(0).optString("category"));
        // Nine favourites plus the extra tile make ten grid rows.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("Voucher", label(grid, 0));

        // A second HomeActivity builds its grid from the saved order rather than the defaults.
        HomeActivity again = openHome();
        RecyclerView grid2 = again.findViewById(R.id.rv_menu);
        assertEquals(10, grid2.getAdapter().getItemCount());
        assertEquals("Voucher", label(grid2, 0));
        assertEquals("Paket Data", label(grid2, 1));
    }

    @Test
    public void serviceSearchFindsATileByItsLabel() {
        HomeActivity home = openHome();
        home.findViewById(R.id.cari_layanan).performClick();
        BottomSheetDialog search = sheet();
        ((EditText) search.findViewById(R.id.keyword_cari_layanan)).setText("DATA");
        RecyclerView results = search.findViewById(R.id.rv_cari_layanan);
        // The search is debounced. 500 ms after typing nothing is listed, and by 1100 ms the
        // single match for DATA is shown, which also shows that matching ignores case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, results.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, results.getAdapter().getItemCount());
        tile(results, 0).findViewById(R.id.layout_icon).performClick();
        // Opening the result starts PulsaDataActivity with data as its category extra.
        Intent opened = nextStarted(home);
        assertEquals(PulsaDataActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("data", opened.getStringExtra("category"));
    }

    @Test
    public void theRunningTextShowsAndTheMoreSheetListsTheSecondaryGroup() {
        HomeActivity home = openHome();
        // The running text opens a dialog that shows the announcement text.
        home.findViewById(R.id.running_text).performClick();
        waitForDialog("Selamat datang! Transaksi pulsa");

        ((LinearLayout) home.findViewById(R.id.menu_administrasi)).getChildAt(3).performClick();
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fourth child of the administration row opens MoreMenuSheet as a child fragment of
        // HomeFragment, hence the wait for exactly one child fragment.
        TestSupport.waitUntil(() -> fragment.getChildFragmentManager().getFragments().size() == 1);
        MoreMenuSheet more = (MoreMenuSheet) fragment.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = more.getView().findViewById(R.id.rv);
        // The secondary group has four entries, and Transfer Saldo comes first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Transfer Saldo", label(list, 0));
        // Tapping the row itself, not its icon, starts the transfer screen.
        tile(list, 0).performClick();
        assertEquals(TransferSaldoActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void theMoreSheetWithoutItsGroupListsTheFallbackItems() {
        HomeActivity home = openHome();
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        MoreMenuSheet more = new MoreMenuSheet();
        // Empty arguments give the sheet no group, so it lists its fallback items, which start
        // with Downline.
        more.setArguments(new Bundle());
        // The sheet is shown with a null tag on the fragment's child manager. Its view exists only
        // after the show transaction runs, hence the wait.
        more.show(fragment.getChildFragmentManager(), null);
        TestSupport.waitUntil(() -> more.getView() != null);
        RecyclerView list = more.getView().findViewById(R.id.rv);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Downline", label(list, 0));
    }

    @Test
    public void aMenuRowReboundBeforeItsImageArrivesKeepsTheIconOfItsNewItem() throws Exception {
        HomeActivity home = openHome();
        // The adapter is built by hand so a single view holder can be bound twice in a row.
        MenuAdapter adapter = new MenuAdapter(home);
        ArrayList<MenuItem2> items = new ArrayList<>();
        // Item 0's icon is a URL served by the stub server and loads asynchronously. Item 1's icon
        // is given as a plain name instead of a URL.
        items.add(new MenuItem2("pulsa", "Pulsa", server.base() + "/images/pulsa.png", R.drawable.broken_image, "", "", false));
        items.add(new MenuItem2("bonus", "Bonus", "ic_gift_box", R.drawable.broken_image, "", "", false));
        adapter.addItems(items);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding the same holder to item 1 before item 0's image arrives must leave item 1's icon
        // in place.
        adapter.onBindViewHolder(row, 1);
        ImageView icon = row.itemView.findViewById(R.id.icon);
        Drawable own = icon.getDrawable();
        // Thirty rounds of idling and sleeping, about three seconds of looper time, give the
        // pending download of the first image time to finish and try to land.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The very same Drawable object must still be there, which shows the late image did not
        // replace it.
        assertSame(own, icon.getDrawable());
    }
}
