/*
 * Scans a QR code for a member and returns its name and id to the caller as an activity result.
 * The camera preview starts only while CAMERA permission is held; this is checked on resume and
 * when the scanner view is tapped. Otherwise the permission is asked for through a launcher
 * registered in onCreate, and a denial offers the app's system settings page. A decoded text is
 * split into name and member id for the result Intent. The activity then finishes whether parsing
 * succeeded or not.
 */
package id.te.bisabayar.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import app.share.DialogUtil;

import id.te.duniapulsaku.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.zxing.Result;

public class PindaiKodeQrActivity extends BaseActivity {

    private CodeScanner codeScanner;
    /**
     * Registered in onCreate, because registerForActivityResult accepts registration only before
     * the activity is started. It is launched with the permission name string.
     */
    private ActivityResultLauncher cameraPermissionLauncher;

    /**
     * Opens this app's system details page so a user who denied the permission can grant it by
     * hand. The dialog arguments are unused.
     */
    private void openAppSettings(DialogInterface d, int w) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void onCameraPermissionResult(Boolean result) {
        // true means the camera permission was just granted, so the preview starts without another
        // tap.
        if (result) {
            codeScanner.startPreview();
        } else {
            new MaterialAlertDialogBuilder(context)
                    .setTitle("Gagal")
                    .setMessage("Izin akses kamera ditolak, Anda tidak dapat mengakses kamera untuk scan QR Code")
                    .setNegativeButton("Tutup", null)
                    .setPositiveButton("Izinkan", (d, w) -> openAppSettings(d, w))
                    .show();
        }
    }

    /**
     * Shows the raw scanned text together with the exception message, so the user sees which data
     * could not be used.
     */
    private void showProcessError(Result result, Exception e) {
        DialogUtil.showToast(context, "Gagal memproses data '" + result.getText() + "'\n" + e.getMessage());
    }

    private void onScanResult(Result result) {
        // -- Pecah format datanya
        String[] ary = result.getText().split("#");

        // The text is expected as "name#id"; for example, "alpha#123" gives name "alpha" and id
        // "123". Text without "#" splits into one element, so ary[1] throws and the catch below
        // shows the error. saldo_member is always 0.
        try {
            // -- Proses datanya (KodeQrSayaActivity writes "username#id_member")
            setResult(RESULT_OK, new Intent()
                    .putExtra("id_member", ary[1])
                    .putExtra("nama_member", ary[0])
                    .putExtra("saldo_member", 0));
        } catch (Exception e) {
            e.printStackTrace();
            // runOnUiThread keeps the toast on the UI thread whichever thread delivered the
            // decode.
            runOnUiThread(() -> showProcessError(result, e));
        }

        // -- Tutup activity
        finish();
    }

    /**
     * A tap restarts the preview when permission is held, and asks for the permission again
     * otherwise.
     */
    private void onScannerClick(View v) {
        if (balanceHelper.hasPermission(Manifest.permission.CAMERA)) {
            codeScanner.startPreview();
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private void requestCameraPermission(DialogInterface d, int w) {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission launcher is set up first, so that the dialog below and any scanner tap
        // can launch it.
        setContentView(R.layout.activity_pindai_kode);

        // -- Set launcher untuk meminta izin kamera
        cameraPermissionLauncher = registerForActivityResult(new RequestPermission(), (result) -> onCameraPermissionResult(result));

        // -- Inisialisasi views
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        // The scanner is bound to this activity and the layout's scanner view. Its decode and
        // click handlers are attached next.
        codeScanner = new CodeScanner(this, scannerView);

        // -- Inisialisasi listeners
        codeScanner.setDecodeCallback((result) -> onScanResult(result));
        scannerView.setOnClickListener((v) -> onScannerClick(v));

        // -- Periksa izin akses kamera
        if (! balanceHelper.hasPermission(Manifest.permission.CAMERA)) {
            // This dialog only explains and offers the request. The preview itself starts in
            // onResume, or in the permission result handler once the permission is granted.
            new MaterialAlertDialogBuilder(PindaiKodeQrActivity.this)
                    .setTitle("Izin Akses Kamera")
                    .setMessage("Izinkan akses penggunaan kamera agar bisa menggunakan fitur scan QR Code")
                    .setNegativeButton("Tidak", null)
                    .setPositiveButton("Izinkan", (d, w) -> requestCameraPermission(d, w))
                    .show();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so it is not held while the activity is not
        // in front. onResume starts the preview again.
        codeScanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // -- Buka scanner untuk menerima QR code
        if (balanceHelper.hasPermission(Manifest.permission.CAMERA)) {
            // Also covers coming back from the settings page after the permission was granted
            // there.
            codeScanner.startPreview();
        }
    }
}
