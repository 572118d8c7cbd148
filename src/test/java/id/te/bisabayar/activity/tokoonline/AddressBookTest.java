/*
 * Tests the shop's address screens against a stub server whose base is the "/shop" path. Covered
 * are the add form with its province, city and district pickers, and the address list's edit,
 * delete, primary and select actions. Also covered are the region pickers' fetch and cache, the
 * map point's geocoding, and a form that returns an address without storing it. Addresses are
 * seeded and read straight through AppDatabase, and pickers are answered by handing the form a
 * result for its last started request. Lists are laid out by hand so their rows exist.
 */
package id.te.bisabayar.activity.tokoonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import address.AddressFormActivity;
import app.data.AppDatabase;
import app.model.Address;
import app.prefs.ApiUrls;
import app.prefs.RegionStore;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

/** Address book, region pickers, the map point's geocoding and the one-order address. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ApiUrls.getInstance().setBaseUrl(server.base() + "/shop");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ArrayList<Address> addresses() {
        // Returns the stored addresses in database order; the tests expect the primary one to come
        // first.
        return AppDatabase.getInstance().getAddressList();
    }

    private static void save(String name, String district, String districtId, boolean primary) {
        // Seeds an address straight into the database, always in province 9 Jawa Barat and city 23
        // Bandung, with only the name, district and primary flag varying.
        AppDatabase.getInstance().insertAddress(name, "9", "Jawa Barat", "23", "Bandung", districtId, district,
                "Jl. Dago 1", "40132", primary, "0812", "", "");
    }

    /** Answers the form's picker request with the given result extras. */
    private static void pick(AddressFormActivity form, Intent result) {
        // Takes the request the last click started and answers it with RESULT_OK, so it must
        // directly follow the click that opens a picker.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private static RecyclerView list(DaftarAlamatActivity screen) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        // Without a measure and layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. A width of 1080 and a height of up to
        // 4000 fits every row of these short lists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    private static View row(DaftarAlamatActivity screen, int position, int id) {
        // Lays the list out again on each call, so after the adapter changes, the row read is the
        // current one.
        return list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void addRequiresEveryFieldAndStoresTheAddress() {
        TambahAlamatActivity form = Robolectric.buildActivity(TambahAlamatActivity.class).setup().get();
        // Saving an empty form sets "Wajib diisi" on the required fields, leaves the postal code
        // without an error and stores nothing.
        form.findViewById(R.id.simpan_alamat).performClick();
        assertEquals("Wajib diisi", ((EditText) form.findViewById(R.id.nama_penerima)).getError().toString());
        assertEquals("Wajib diisi", ((EditText) form.findViewById(R.id.kecamatan)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.kodepos)).getError());
        assertTrue(addresses().isEmpty());

        ((EditText) form.findViewById(R.id.nama_penerima)).setText("Budi");
        ((EditText) form.findViewById(R.id.no_telepon)).setText("08123");
        ((EditText) form.findViewById(R.id.alamat)).setText("Jl. Dago 5");
        form.findViewById(R.id.propinsi).performClick();
        pick(form, new Intent().putExtra("id", "9").putExtra("nama", "Jawa Barat"));
        form.findViewById(R.id.kota).performClick();
        // The city picker is given the province chosen before it, here id 9, as its province_id
        // extra.
        ShadowActivity.IntentForResult city = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("9", city.intent.getStringExtra("province_id"));
        shadowOf(form).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("id", "23").putExtra("nama", "Bandung"));
        form.findViewById(R.id.kecamatan).performClick();
        pick(form, new Intent().putExtra("id", "311").putExtra("nama", "Coblong"));
        form.findViewById(R.id.simpan_alamat).performClick();

        assertTrue(form.isFinishing());
        Address saved = addresses().get(0);
        assertEquals("Budi", saved.getRecipientName());
        assertEquals("311", saved.getDistrictId());
        assertEquals("Coblong", saved.getDistrictName());
        // The first address saved into an empty book comes back as primary, though the form never
        // set that.
        assertTrue(saved.isPrimary());
    }

    @Test
    public void listEditsDeletesSetsPrimaryAndPicks() {
        save("Ani", "Coblong", "311", true);
        save("Budi", "Sukajadi", "312", false);
        // With pilih_alamat false, the book opens for managing, so the pick label on each row is
        // hidden.
        DaftarAlamatActivity book = Robolectric.buildActivity(DaftarAlamatActivity.class, new Intent().putExtra("pilih_alamat", false)).setup().get();
        assertEquals(2, list(book).getAdapter().getItemCount());
        assertEquals("Ani", ((TextView) row(book, 0, R.id.nama_penerima)).getText().toString());
        assertEquals(View.GONE, row(book, 0, R.id.text_pilih).getVisibility());

        // The primary address can't be deleted.
        row(book, 0, R.id.hapus_alamat).performClick();
        // The count staying at 2 is what shows the primary delete was ignored.
        assertEquals(2, addresses().size());

        // Budi becomes primary and moves to the top.
        row(book, 1, R.id.alamat_utama).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirm dialog, Budi is primary and comes first both in the database and in
        // the list.
        assertEquals("Budi", addresses().get(0).getRecipientName());
        assertEquals("Budi", ((TextView) row(book, 0, R.id.nama_penerima)).getText().toString());

        // Edit Ani.
        row(book, 1, R.id.edit_alamat).performClick();
        // Ani is now at row 1. Her edit button starts the editor, which is built from that intent
        // and shows her stored district.
        Intent edit = shadowOf(book).getNextStartedActivity();
        EditAlamatActivity editor = Robolectric.buildActivity(EditAlamatActivity.class, edit).setup().get();
        assertEquals("Coblong", ((EditText) editor.findViewById(R.id.kecamatan)).getText().toString());
        ((EditText) editor.findViewById(R.id.nama_penerima)).setText("Ani Lestari");
        editor.findViewById(R.id.simpan_alamat).performClick();
        // The edit is saved in place: Ani stays second, with the new name.
        assertEquals("Ani Lestari", addresses().get(1).getRecipientName());

        // Delete the non-primary one.
        row(book, 1, R.id.hapus_alamat).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, addresses().size());
        assertEquals(1, list(book).getAdapter().getItemCount());

        // Select mode returns the tapped address.
        DaftarAlamatActivity picker = Robolectric.buildActivity(DaftarAlamatActivity.class).setup().get();
        // Opened without the pilih_alamat extra, the book is in select mode. The pick label shows,
        // and tapping it finishes with the address as a serializable "alamat" extra.
        assertEquals(View.VISIBLE, row(picker, 0, R.id.text_pilih).getVisibility());
        row(picker, 0, R.id.text_pilih).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("Budi", ((Address) shadowOf(picker).getResultIntent().getSerializableExtra("alamat")).getRecipientName());
    }

    private static RecyclerView regions(Activity a) {
        // Uses the same forced layout as list, for any region picker screen.
        RecyclerView rv = a.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    @Test
    public void regionPickersFetchOnceThenReadTheCacheAndSearch() {
        PropinsiActivity provinces = Robolectric.buildActivity(PropinsiActivity.class).setup().get();
        TestSupport.waitUntil(() -> regions(provinces).getAdapter().getItemCount() == 2);
        // The first fetch stores the two provinces in RegionStore.
        assertEquals(2, RegionStore.getInstance().getPropinsi().length());

        // Calling onCreateOptionsMenu on a MenuBuilder gives a working search view. Its query
        // filters the list to the one match for "jakarta", id 6.
        MenuBuilder menu = new MenuBuilder(provinces);
        provinces.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("jakarta", false);
        assertEquals(1, regions(provinces).getAdapter().getItemCount());
        regions(provinces).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("6", shadowOf(provinces).getResultIntent().getStringExtra("id"));
        assertEquals("DKI Jakarta", shadowOf(provinces).getResultIntent().getStringExtra("nama"));

        KotaActivity cities = Robolectric.buildActivity(KotaActivity.class, new Intent().putExtra("province_id", "9")).setup().get();
        TestSupport.waitUntil(() -> regions(cities).getAdapter().getItemCount() == 2);
        // Cities are fetched for the province_id extra and districts for the city_id extra. The
        // districts are cached under that city id, 23.
        assertEquals("Bandung", ((TextView) regions(cities).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nama_lokasi)).getText().toString());
        KecamatanActivity districts = Robolectric.buildActivity(KecamatanActivity.class, new Intent().putExtra("city_id", "23")).setup().get();
        TestSupport.waitUntil(() -> regions(districts).getAdapter().getItemCount() == 2);
        regions(districts).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("312", shadowOf(districts).getResultIntent().getStringExtra("id"));
        assertEquals(2, RegionStore.getInstance().getKecamatan("23").length());

        // Once cached, the lists come without the server.
        server.down = true;
        // With the server down, provinces and cities still come from the cache.
        assertEquals(2, regions(Robolectric.buildActivity(PropinsiActivity.class).setup().get()).getAdapter().getItemCount());
        assertEquals(2, regions(Robolectric.buildActivity(KotaActivity.class, new Intent().putExtra("province_id", "9")).setup().get()).getAdapter().getItemCount());
    }

    @Test
    public void mapPointFillsStreetAndPostalCode() {
        TambahAlamatActivity form = Robolectric.buildActivity(TambahAlamatActivity.class).setup().get();
        form.findViewById(R.id.lokasi_map).performClick();
        ShadowActivity.IntentForResult map = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MapLokasiActivity.class.getName(), map.intent.getComponent().getClassName());
        // The form starts the map screen with request code 4, which is how it tells the map result
        // apart from the region pickers' results.
        assertEquals(4, map.requestCode);
        // The map screen opens with its place search; the map itself needs Google Play services.
        MapLokasiActivity mapScreen = Robolectric.buildActivity(MapLokasiActivity.class, map.intent).setup().get();
        assertEquals("Cari lokasi", ((EditText) mapScreen.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView()).getHint().toString());
        // Saving before the map has come does nothing.
        assertTrue(mapScreen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.simpan)));
        assertFalse(mapScreen.isFinishing());
        // The map screen returns the camera's target; the form asks the geocoding service about it.
        shadowOf(form).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", -6.8876).putExtra("longitude", 107.6150));
        // The code waits for the postal code because the geocoding answer arrives later. Its
        // district and city then appear in the street line, and the loading view is hidden again.
        TestSupport.waitUntil(() -> ((EditText) form.findViewById(R.id.kodepos)).getText().length() > 0);
        assertEquals("40132", ((EditText) form.findViewById(R.id.kodepos)).getText().toString());
        assertTrue(((EditText) form.findViewById(R.id.alamat)).getText().toString().contains("Coblong, Bandung"));
        assertEquals(View.GONE, form.findViewById(R.id.loading_alamat).getVisibility());
    }

    @Test
    public void oneOrderAddressIsReturnedWithoutStoring() {
        InputAlamatTanpaSaveDiDBActivity form = Robolectric.buildActivity(InputAlamatTanpaSaveDiDBActivity.class).setup().get();
        // On this form the primary checkbox's row is hidden and the pick-from-book link is shown.
        assertEquals(View.GONE, ((View) form.findViewById(R.id.alamat_utama).getParent()).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.pilih_alamat).getVisibility());
        ((EditText) form.findViewById(R.id.nama_penerima)).setText("Citra");
        ((EditText) form.findViewById(R.id.no_telepon)).setText("0899");
        ((EditText) form.findViewById(R.id.alamat)).setText("Jl. Tebet 2");
        form.findViewById(R.id.propinsi).performClick();
        pick(form, new Intent().putExtra("id", "6").putExtra("nama", "DKI Jakarta"));
        form.findViewById(R.id.kota).performClick();
        pick(form, new Intent().putExtra("id", "153").putExtra("nama", "Jakarta Selatan"));
        form.findViewById(R.id.kecamatan).performClick();
        pick(form, new Intent().putExtra("id", "2102").putExtra("nama", "Tebet"));
        form.findViewById(R.id.simpan_alamat).performClick();

        Address address = (Address) shadowOf(form).getResultIntent().getSerializableExtra("alamat");
        // The address is returned with id -1 and never reaches the database.
        assertEquals(-1L, address.getId());
        assertEquals("Citra", address.getRecipientName());
        assertEquals("2102", address.getDistrictId());
        assertEquals("0899", address.getPhone());
        assertTrue(addresses().isEmpty());
    }
}
