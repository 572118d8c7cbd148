/*
 * Shows a QR code encoding "username#memberId" and lets the user share it as a JPEG. The bitmap is
 * built once in onCreate and kept in a field, so the share action reuses it. If generation failed,
 * the field stays null and the share action shows a toast instead.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.budiyev.android.codescanner.BarcodeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;

import app.share.DialogUtil;

import id.te.duniapulsaku.R;

public class KodeQrSayaActivity extends BaseActivity {

    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_kode_qr);
        try {
            // The code is square: the screen width in pixels minus 24dp converted to pixels. For
            // example, a 1080px screen at density 3 gives 1080 - 72 = 1008 pixels per side.
            int width = balanceHelper.getScreenWidth() - balanceHelper.dpToPx(24f);
            qrBitmap = BarcodeUtils.createBitmap(new MultiFormatWriter()
                    .encode(preferences.getUsername()+"#"+ preferences.getMemberId()
                            , BarcodeFormat.QR_CODE, width, width));
            ((ImageView) findViewById(R.id.kode_qr)).setImageBitmap(qrBitmap);
        } catch (Exception e){
            e.printStackTrace();
            DialogUtil.showToast(this, "Gagal generate kode QR: "+e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            String toastMessage;
            if (qrBitmap == null) {
                toastMessage = "Kode QR gagal digenerate";
            } else {
                try {
                    // The image is written under the fixed name "kodeqrsaya.jpg". The
                    // read-permission flag lets the chosen app open the returned Uri.
                    Uri uri = balanceHelper.saveBitmapToUri(qrBitmap, "kodeqrsaya.jpg");
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .setType("image/jpeg")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "Bagikan Ke"));
                    // Returns before the toast; the toast is reached only when the bitmap is
                    // missing or saving fails.
                    return true;
                } catch (Exception e) {
                    toastMessage = "Kode QR gagal dibagikan: "+e.getMessage();
                }
            }
            DialogUtil.showToast(this, toastMessage);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
