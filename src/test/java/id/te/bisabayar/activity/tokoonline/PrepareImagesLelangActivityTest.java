/*
 * Tests the auction media screen and the item details form it leads to. The first test adds an
 * image through the cropper and a video from the gallery. It then rebuilds the screen to show the
 * list comes back from the database, views one item, deletes one and resets the rest. The second
 * test seeds an address, categories and a saved description template. It checks that the form
 * fills from them, and that picking a category, province, template and closing time updates the
 * fields. Activity results are handed over with receiveResult, because Robolectric does not pass
 * them between the activities it builds.
 */
package id.te.bisabayar.activity.tokoonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.AppDatabase;
import app.model.MediaItem;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import database.Model;
import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class PrepareImagesLelangActivityTest {

    /**
     * Measures the view at exactly 480x800 and lays it out. A RecyclerView needs this before
     * findViewHolderForAdapterPosition can return its rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void pickedMediaAreKeptAcrossRestartsAndCanBeDeleted() throws Exception {
        PrepareImagesLelangActivity screen = Robolectric.buildActivity(PrepareImagesLelangActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv);
        // an image: the cropper is asked for a square
        screen.findViewById(R.id.fab).performClick();
        // The fab opens the add menu. fab_gambar starts the cropper instead of a plain picker.
        screen.findViewById(R.id.fab_gambar).performClick();
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // A real 40x20 PNG is written to the cache dir, so the cropper has a file it can decode
        // from the URI it receives.
        java.io.File photo = new java.io.File(screen.getCacheDir(), "foto1.png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", photo);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper starts its own image picker. Feeding the photo to it, then passing its
        // result intent to the screen, plays out the pick-and-crop round trip.
        Intent chooser = shadowOf(cropper).getNextStartedActivity();
        shadowOf(cropper).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // a video from the gallery
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_video).performClick();
        MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The source dialog's list has no rows until laid out. Position 1 is the gallery entry.
        source.getRecyclerView().measure(0, 0);
        source.getRecyclerView().layout(0, 0, 400, 400);
        source.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The read and persistable grant flags let the screen take a persisted permission on the
        // URI, which the restart check below depends on.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/7"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.notif_image_empty).getVisibility());

        // after a restart both are read back from SQLite
        PrepareImagesLelangActivity again = Robolectric.buildActivity(PrepareImagesLelangActivity.class).setup().get();
        RecyclerView rv2 = again.findViewById(R.id.rv);
        waitUntil(() -> rv2.getAdapter().getItemCount() == 2);
        // Rows come back in the order they were added: the image first, then the video.
        List<MediaItem> saved = Model.findAll(MediaItem.class);
        // the cropper's square cut-out, not the picked photo
        assertTrue(saved.get(0).getUri().contains("cropped_"));
        assertTrue(!saved.get(0).isVideo());
        assertTrue(saved.get(1).isVideo());

        // a tap views it; a long press deletes one
        layout(rv2);
        rv2.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("content://media/video/7", play.getStringExtra("uri"));
        // the picked video's read grant was kept, so it still plays after the restart
        assertEquals(Uri.parse("content://media/video/7"), again.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // A long press asks for confirmation. The positive button removes the item from both the
        // adapter and the database.
        rv2.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShopTestData.pressPositive();
        assertEquals(1, rv2.getAdapter().getItemCount());
        assertEquals(1, Model.findAll(MediaItem.class).size());
        // reset deletes all
        again.findViewById(R.id.reset).performClick();
        ShopTestData.pressPositive();
        assertEquals(0, rv2.getAdapter().getItemCount());
        assertEquals(0, Model.findAll(MediaItem.class).size());
        // The empty notice is shown again once no items remain.
        assertEquals(View.VISIBLE, again.findViewById(R.id.notif_image_empty).getVisibility());

        // "lanjut" opens the details form even with an empty list.
        again.findViewById(R.id.lanjut).performClick();
        assertEquals(IsiDetailBarangLelangActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsFormTakesThePrimaryAddressACategoryAndTheSavedTemplate() {
        // The address inserted with the primary flag set to true is the one the form fills in.
        AppDatabase.getInstance().insertAddress("Rina", "6", "DKI Jakarta", "153", "Jakarta Selatan", "2102", "Tebet",
                "Jl. Tebet 5", "12810", true, "0813", "", "");
        // Fashion has is_view false but is still listed at position 1 of the category screen.
        ConfigPrefs.getInstance().setCategory("[{\"id\":\"1\",\"name\":\"Elektronik\",\"is_view\":true},{\"id\":\"2\",\"name\":\"Fashion\",\"is_view\":false}]");

        // the template screen saves the description
        TemplateDeskripsiBarangLelangActivity template = Robolectric.buildActivity(TemplateDeskripsiBarangLelangActivity.class).setup().get();
        ((EditText) template.findViewById(R.id.deskripsi)).setText("  Barang mulus, garansi resmi  ");
        template.findViewById(R.id.simpan).performClick();
        assertTrue(template.isFinishing());
        // The template is saved with the surrounding spaces trimmed.
        assertEquals("Barang mulus, garansi resmi", GuestPrefs.getInstance().getTemplateDeskripsiLelang());

        IsiDetailBarangLelangActivity form = Robolectric.buildActivity(IsiDetailBarangLelangActivity.class).setup().get();
        EditText province = form.findViewById(R.id.propinsi);
        assertEquals("DKI Jakarta", province.getText().toString());
        // The province field holds the name as text and the province id as its tag.
        assertEquals("6", province.getTag());
        assertEquals("Tebet", ((EditText) form.findViewById(R.id.kecamatan)).getText().toString());

        // category
        form.findViewById(R.id.kategori).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        KategoriActivity kategori = Robolectric.buildActivity(KategoriActivity.class, pick).setup().get();
        android.widget.ListView list = kategori.findViewById(R.id.list_kategori);
        // Position 1 selects "Fashion", whose id "2" ends up as the field's tag.
        list.performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(kategori).getResultIntent());
        EditText category = form.findViewById(R.id.kategori);
        assertEquals("Fashion", category.getText().toString());
        assertEquals("2", category.getTag());

        // a city needs a province first: choosing a new province clears the city
        province.performClick();
        Intent provinces = shadowOf(form).getNextStartedActivity();
        assertEquals(PropinsiActivity.class.getName(), provinces.getComponent().getClassName());
        // The province screen returns "id" and "nama". A new province replaces the text and clears
        // the city, because a city belongs to one province.
        shadowOf(form).receiveResult(provinces, Activity.RESULT_OK, new Intent().putExtra("id", "9").putExtra("nama", "Jawa Barat"));
        assertEquals("Jawa Barat", province.getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.kota)).getText().toString());

        // the description from the template
        form.findViewById(R.id.salin_dr_template_deskripsi).performClick();
        assertEquals("Barang mulus, garansi resmi", ((EditText) form.findViewById(R.id.deskripsi)).getText().toString());

        // end date and time
        form.findViewById(R.id.waktu_penutupan).performClick();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog date = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                form.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        // The month argument is zero-based, so 0 gives "01". After the date is set, the form shows
        // the time picker under "TIME_PICKER".
        form.onDateSet(date, 2030, 0, 15);
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog time = (com.wdullaer.materialdatetimepicker.time.TimePickerDialog)
                form.getSupportFragmentManager().findFragmentByTag("TIME_PICKER");
        // Date and time are joined into one text: 2030, 0, 15 with 20:30:00 gives "2030-01-15
        // 20:30:00".
        form.onTimeSet(time, 20, 30, 0);
        assertEquals("2030-01-15 20:30:00", ((EditText) form.findViewById(R.id.waktu_penutupan)).getText().toString());
    }
}
