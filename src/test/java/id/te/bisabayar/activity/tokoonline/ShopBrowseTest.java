/*
 * Drives the shop's browsing screens in Robolectric against a stub server whose seeded catalogue
 * the assertions count on. It covers the home screen's category rows and per-category previews,
 * the paged product list, its sort and filter dialogs, and toolbar search. Each test builds an
 * activity and waits until its network load has filled a RecyclerView. It then lays the view out
 * by hand so row view holders exist before their text is read. Helpers reach into full-screen
 * dialogs by fragment tag and find their buttons by label.
 */
package id.te.bisabayar.activity.tokoonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.franmontiel.fullscreendialog.FullScreenDialogFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.model.ProductDetail;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** Browsing: categories with counts and preview rows, the paged list, sort, filter and search. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The shop base URL must point at this server before any activity is built, so every
        // screen in the test talks to it.
        ApiUrls.getInstance().setBaseUrl(server.base() + "/shop");
        // The same token is registered on the server and saved as the guest's token, so the
        // requests the screens send with it are accepted as coming from a logged-in guest.
        server.state().shopTokens.put("guest-token", "budi@gmail.com");
        GuestPrefs.getInstance().setToken("guest-token");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * RecyclerView binds no rows until it is measured and laid out, and nothing here triggers that
     * on its own. Width is fixed at 1080 pixels and height is capped at 4000, so only rows that
     * fit in that height get view holders.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /**
     * Lays out first because findViewHolderForAdapterPosition returns null for a row that has not
     * been bound; the view with the given id must be a TextView.
     */
    static String rowText(RecyclerView rv, int position, int id) {
        layout(rv);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The wait needs at least one row and a hidden load-more indicator, so it only passes once the
     * first page has arrived and loading has stopped.
     */
    private ListBarangBelanjaActivity openList(Intent intent) {
        ListBarangBelanjaActivity list = Robolectric.buildActivity(ListBarangBelanjaActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() > 0 && list.findViewById(R.id.layout_load_more).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Stock and weight are fixed. The product is appended to the server's catalogue, so only lists
     * opened after this call see it.
     */
    private static void addProduct(StubServer server, String id, String category, String name, double price) {
        State.ShopProduct p = new State.ShopProduct();
        p.id = id;
        p.category_id = category;
        p.name = name;
        p.price = price;
        p.stock = 3;
        p.weight = 100;
        server.state().shop_products.add(p);
    }

    @Test
    public void homeShowsCategoriesWithCountsAndPreviewRows() {
        // The seeded data gives one category row, Fashion with one product, and one preview block,
        // Elektronik with two products; each name is followed by its count in parentheses.
        HomeTokoOnlineActivity home = Robolectric.buildActivity(HomeTokoOnlineActivity.class).setup().get();
        TestSupport.waitUntil(() -> home.findViewById(R.id.kategori_produk) != null);
        RecyclerView categories = home.findViewById(R.id.kategori_produk);
        TestSupport.waitUntil(() -> categories.getAdapter().getItemCount() == 1);
        assertEquals("Fashion (1)", rowText(categories, 0, R.id.category));

        LinearLayout previews = home.findViewById(R.id.layout_preview_produk);
        assertEquals(1, previews.getChildCount());
        assertEquals("Elektronik (2)", ((TextView) previews.getChildAt(0).findViewById(R.id.nama_preview)).getText().toString());
        RecyclerView previewList = previews.getChildAt(0).findViewById(R.id.list_preview_produk);
        TestSupport.waitUntil(() -> previewList.getAdapter() != null);
        assertEquals(2, previewList.getAdapter().getItemCount());
        assertEquals("Earphone Bluetooth", rowText(previewList, 0, R.id.nama_produk));
        // Prices show "Rp " and dots as thousands separators, so the amount 150000 reads "Rp
        // 150.000".
        assertEquals("Rp 150.000", rowText(previewList, 0, R.id.harga_nett));

        // A category row opens its product list.
        layout(categories);
        // The click needs the holder bound by the layout call above; the started intent carries
        // that row's category id and name.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("category_id"));
        assertEquals("Fashion", open.getStringExtra("category_name"));
    }

    @Test
    public void categoryListAddsPagesAndOpensProducts() throws Exception {
        // With these two added, category 1 holds four products, and a page size of 2 splits them:
        // the first load shows two rows, and the next page brings the count to four.
        addProduct(server, "103", "1", "Charger 20W", 90000);
        addProduct(server, "104", "1", "Kabel USB-C", 30000);
        // The page size must be set before the list opens, since its first request already uses
        // it.
        ConfigPrefs.getInstance().setPerPage(2);
        ListBarangBelanjaActivity list = openList(new Intent().putExtra("category_id", "1").putExtra("category_name", "Elektronik"));
        RecyclerView rv = list.findViewById(R.id.rv);
        assertEquals("Elektronik", list.getTitle().toString());
        assertEquals(2, rv.getAdapter().getItemCount());

        // Scrolled to the end and idle: the next page is appended.
        layout(rv);
        // setScrollState is private, so reflection moves the list to dragging and back to idle.
        // That idle transition, with the last row in view after layout, is what makes the list
        // fetch its next page.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Earphone Bluetooth", rowText(rv, 0, R.id.nama_produk));
        assertEquals("Kabel USB-C", rowText(rv, 3, R.id.nama_produk));

        // Row 1 is the second seeded Elektronik product; clicking it starts the detail screen with
        // the whole ProductDetail as a serializable extra.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailBarangActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Powerbank 10000 mAh", ((ProductDetail) detail.getSerializableExtra("produk")).getTitle());
    }

    /**
     * A full-screen dialog keeps its content in its child fragment manager, and the first child
     * fragment is taken. If no dialog with the tag is shown, the lookup yields null and the next
     * call fails.
     */
    private static Fragment dialogContent(ListBarangBelanjaActivity list, String tag) {
        FullScreenDialogFragment dialog = (FullScreenDialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Idling the main looper after the click lets the work posted by the confirm handler run
     * before the caller starts waiting.
     */
    private static void clickConfirm(ListBarangBelanjaActivity list, String tag) {
        FullScreenDialogFragment dialog = (FullScreenDialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
        findButton(dialog.getView(), "Terapkan").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the label exactly, or
     * null when no descendant matches.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void sortAndFilterReloadTheList() {
        // The sort options come with the shop's config, loaded by the shop home.
        Robolectric.buildActivity(HomeTokoOnlineActivity.class).setup();
        // Opening the home screen stores the shop config in ConfigPrefs; waiting for a non-empty
        // sort string ensures the sort dialog has options to list.
        TestSupport.waitUntil(() -> ConfigPrefs.getInstance().getSort().length() > 0);
        // An empty category id and name open the unfiltered list, which holds all three seeded
        // products.
        ListBarangBelanjaActivity list = openList(new Intent().putExtra("category_id", "").putExtra("category_name", ""));
        RecyclerView rv = list.findViewById(R.id.rv);
        assertEquals(3, rv.getAdapter().getItemCount());

        list.findViewById(R.id.sort).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Four radio options are built from the stored sort list. Index 2 orders by highest price
        // first, which moves Powerbank to the top and Kaos Polos to the bottom.
        RadioGroup sorts = dialogContent(list, "SORT_DIALOG").getView().findViewById(R.id.group_sort);
        assertEquals(4, sorts.getChildCount());
        ((RadioButton) sorts.getChildAt(2)).setChecked(true); // Harga Tertinggi
        clickConfirm(list, "SORT_DIALOG");
        // The wait also checks the first row, because the count is 3 both before and after the
        // reload.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 3 && "Powerbank 10000 mAh".equals(rowText(rv, 0, R.id.nama_produk)));
        assertEquals("Kaos Polos", rowText(rv, 2, R.id.nama_produk));

        // Filter: a lowest price (the highest left at the bar's own end) and the condition picked in the choice screen.
        list.findViewById(R.id.filter).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment filter = dialogContent(list, "FILTER_DIALOG");
        ((EditText) filter.getView().findViewById(R.id.harga_terendah)).setText("100000");
        filter.getView().findViewById(R.id.lihat_semua_kondisi).performClick();
        // The filter screen starts the choice screen for a result through the list activity. The
        // test builds that screen from the recorded intent and feeds its result back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LihatSemuaFilterTertentuActivity.class.getName(), pick.intent.getComponent().getClassName());
        LihatSemuaFilterTertentuActivity choices = Robolectric.buildActivity(LihatSemuaFilterTertentuActivity.class, pick.intent).setup().get();
        assertEquals("Pilih Kondisi", choices.getTitle().toString());
        LinearLayout boxes = choices.findViewById(R.id.layout_pilihan);
        ((android.widget.CheckBox) boxes.getChildAt(0)).setChecked(true); // Second
        choices.findViewById(R.id.terapkan).performClick();
        Intent chosen = shadowOf(choices).getResultIntent();
        assertEquals("Second", chosen.getStringArrayListExtra("filter_terpilih").get(0));
        // Once the result reaches the list activity, the chosen condition appears as one entry in
        // the filter screen, which is still open.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        assertEquals(1, ((ViewGroup) filter.getView().findViewById(R.id.layout_kondisi_terpilih)).getChildCount());
        clickConfirm(list, "FILTER_DIALOG");
        // With both the lowest price and the condition applied, only one seeded product remains.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1 && list.findViewById(R.id.layout_load_more).getVisibility() == View.GONE);
        assertEquals("Powerbank 10000 mAh", rowText(rv, 0, R.id.nama_produk));
    }

    @Test
    public void toolbarSearchListsMatchingProducts() {
        HomeTokoOnlineActivity home = Robolectric.buildActivity(HomeTokoOnlineActivity.class).setup().get();
        // onCreateOptionsMenu is called on a hand-made MenuBuilder so that the search item's
        // action view can be reached.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("kaos", true);
        // Submitting the query (the true flag) starts the product list with the query as its
        // keyword extra.
        Intent found = shadowOf(home).getNextStartedActivity();
        assertEquals("kaos", found.getStringExtra("keyword"));

        // The same intent opens the list, which uses the keyword as its title and shows only the
        // one matching product.
        ListBarangBelanjaActivity list = openList(found);
        assertEquals("kaos", list.getTitle().toString());
        RecyclerView rv = list.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Kaos Polos", rowText(rv, 0, R.id.nama_produk));
    }
}
