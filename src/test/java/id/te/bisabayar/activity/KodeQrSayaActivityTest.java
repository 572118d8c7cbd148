/*
 * Checks that KodeQrSayaActivity draws a QR code holding the stored username and member id joined
 * by "#", and that its share menu sends that image as a JPEG through a chooser. A content provider
 * registered under the media authority answers every insert with one fixed URI. An output stream
 * registered on the shadow resolver for that same URI captures the bytes the activity writes. For
 * this reason, the URI in the provider, the stream registration and the EXTRA_STREAM assertion
 * must stay identical.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import app.data.CustomerPrefs;
import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class KodeQrSayaActivityTest {
    /** The phone's media store: hands out one image entry. */
    public static class MediaStand extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every insert returns the same URI whatever the values, so the test knows in advance
         * where the shared image lands.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.parse("content://media/external/images/media/1"); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theQrCodeHoldsTheMemberAndIsSharedAsAJpeg() throws Exception {
        Robolectric.buildContentProvider(MediaStand.class).create("media");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes the activity writes to the inserted URI collect in saved, and the last assertion
        // requires that at least one was written.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
        // Both values must be stored before setup(), because the QR is read straight after the
        // activity is created; the expected payload is username + "#" + id_member.
        CustomerPrefs.getInstance().putString("username", "081234567890");
        CustomerPrefs.getInstance().putString("id_member", "M1001");
        KodeQrSayaActivity activity = Robolectric.buildActivity(KodeQrSayaActivity.class).setup().get();

        // The rendered bitmap is decoded with ZXing: pixels become luminance and are binarized, so
        // the assertion checks the real payload rather than how the image looks.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.kode_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("081234567890#M1001", text);

        // Sharing goes through a chooser, and the wrapped intent carries the JPEG type and the
        // provider's URI.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("content://media/external/images/media/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(saved.size() > 0);
    }
}
