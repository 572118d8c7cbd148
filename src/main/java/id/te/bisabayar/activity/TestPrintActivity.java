/*
 * Test screen for composing text and printing it on the configured Bluetooth receipt printer.
 * Buttons insert formatting tags at the cursor, and preview sends the text to
 * PreviewPrintActivity. Print checks that a printer is chosen, then calls ensureBluetoothReady.
 * When Bluetooth is not ready, the result of the permission or enable request leads back to
 * startPrint. startPrint prints on a worker thread and reports back on the UI thread through
 * onPrintFinished.
 */
package id.te.bisabayar.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

import app.data.AppConfig;

import id.te.duniapulsaku.R;

import java.util.Map;

import app.share.DialogUtil;
import app.share.ToastUtil;

public class TestPrintActivity extends BaseActivity implements View.OnClickListener {

    private View barcodeButton;
    private View newLineButton;
    private View alignCenterButton;
    private View alignLeftButton;
    private View boldButton;
    private View imageButton;
    private View alignRightButton;
    private View previewButton;
    private View printButton;
    private View qrCodeButton;
    private View underlineButton;
    private EditText textInput;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The last printer connection opened; printText disconnects it before opening a new one, and
     * onDestroy disconnects it at the end.
     */
    private EscPosPrinter printer;
    private ActivityResultLauncher enableBluetoothLauncher;
    private ActivityResultLauncher permissionLauncher;

    /**
     * Printing starts only if the user agreed to turn Bluetooth on; a refusal does nothing.
     */
    private void onEnableBluetoothResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            startPrint();
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void onPermissionResult(Map permissions) {
        // The map is ignored and both permissions are checked again; if either is missing, a
        // dialog offers to open the app's settings page.
        boolean hasPermission = balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_SCAN) && balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
        if (hasPermission) {
            // With permissions granted, the enable request is launched whether or not the adapter
            // is already on, and its RESULT_OK starts printing.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBluetoothLauncher.launch(intent);
        } else {
            new MaterialAlertDialogBuilder(this.context).setTitle("Permintaan Izin Akses").setMessage(balanceHelper.fromHtml(this.getString(R.string.app_name) + " memerlukan izin akses <b>Nearby Devices (Perangkat Terdekat)</b> agar bisa melakukan print")).setNegativeButton("Tutup", null).setPositiveButton("Pengaturan", (dialog, which) -> openAppSettings(dialog, which)).show();
        }
    }

    private void onPrintFinished(boolean success) {
        dismissLoadingDialog();
        if (!success) {
            ToastUtil.showInfo(this.context, "Gagal mencetak silakan coba lagi");
        }
    }

    /**
     * Runs off the main thread. Any exception while looking up the saved printer address,
     * connecting or printing leaves success false. The outcome is posted to the UI thread because
     * onPrintFinished dismisses the dialog and shows a toast.
     */
    private void printText(String text) {
        BluetoothDevice bluetoothDevice;
        boolean success = false;
        try {
            EscPosPrinter printer = this.printer;
            if (printer != null) {
                printer.disconnectPrinter();
            }
            bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(AppConfig.getInstance().getDefaultAddressPrinter());
            AppConfig config = AppConfig.getInstance();
            // Dpi, paper width in millimetres and characters per line come from AppConfig, so the
            // printer is rebuilt with the current settings on every print.
            this.printer = new EscPosPrinter(new BluetoothConnection(bluetoothDevice), config.getPrinterDpi(), config.getPrinterWidthMm(), config.getPrinterNbrCharactersPerLine());
            this.printer.print(this.context, text);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean finalSuccess = success;
        runOnUiThread(() -> onPrintFinished(finalSuccess));
    }

    private void startPrint() {
        // A backslash followed by n typed in the field becomes a real line break, so typing A,
        // backslash, n, B prints A and B on separate lines. Input that is empty after trimming
        // prints nothing.
        final String text = this.textInput.getText().toString().trim().replace("\\n", System.lineSeparator());
        if (text.length() == 0) {
            ToastUtil.showInfo(this.context, "Silakan masukkan teks");
        } else {
            showMessageDialog("Sedang mencetak...");
            // A new thread per print keeps the Bluetooth connection and transfer off the UI
            // thread; the loading dialog stays up until onPrintFinished.
            Thread printThread = new Thread(() -> printText(text));
            printThread.start();
        }
    }

    /**
     * Returns true only when the adapter is on and, on Android 12 (S) and later, both
     * nearby-device permissions are held. Otherwise it starts the permission request (S and later)
     * or the enable request (earlier) and returns false. Printing then resumes from that request's
     * result.
     */
    private boolean ensureBluetoothReady() {
        BluetoothAdapter adapter = this.bluetoothAdapter;
        // Devices without a Bluetooth adapter get a toast and never print.
        if (adapter == null) {
            ToastUtil.showInfo(this.context, "Maaf perangkat Anda tidak mendukung Bluetooth");
            return false;
        }
        boolean enabled = adapter.isEnabled();
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            enabled = balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_SCAN) && balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (!enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
            } else {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBluetoothLauncher.launch(intent);
            }
        }
        return enabled;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        if (view == printButton) {
            // An empty saved printer name blocks printing before any Bluetooth check.
            if (TextUtils.isEmpty(AppConfig.getInstance().getDefaultNamaPrinter())) {
                ToastUtil.showInfo(this.context, "Silakan pilih printer terlebih dahulu");
            } else {
                if (ensureBluetoothReady()) {
                    startPrint();
                }
            }
        } else if (view == previewButton) {
            intent = new Intent(this.context, PreviewPrintActivity.class);
            // The preview gets the trimmed text without the backslash-n conversion that startPrint
            // applies.
            String preview = this.textInput.getText().toString().trim();
            intent.putExtra("struk_preview", preview);
            startActivity(intent);
        } else {
            // Tags go in at the start of the selection, and the cursor is moved past the inserted
            // opening part so that typing lands inside the pair.
            int cursorIndex = this.textInput.getSelectionStart();
            if (view == newLineButton) {
                this.textInput.getText().insert(cursorIndex, "\n");
                this.textInput.setSelection(cursorIndex + 1);
            } else {
                String tag;
                if (view == alignLeftButton) {
                    tag = "[L]";
                    this.textInput.getText().insert(cursorIndex, tag);
                    this.textInput.setSelection(cursorIndex + 3);
                } else if (view == alignCenterButton) {
                    tag = "[C]";
                    this.textInput.getText().insert(cursorIndex, tag);
                    this.textInput.setSelection(cursorIndex + 3);
                } else if (view == alignRightButton) {
                    tag = "[R]";
                    this.textInput.getText().insert(cursorIndex, tag);
                    this.textInput.setSelection(cursorIndex + 3);
                } else if (view == boldButton) {
                    // Example: at cursor 5, inserting "<b></b>" and moving to 8 puts the cursor
                    // between <b> and </b>.
                    tag = "<b>" + "</b>";
                    this.textInput.getText().insert(cursorIndex, tag);
                    this.textInput.setSelection(cursorIndex + 3);
                } else if (view == underlineButton) {
                    tag = "<u>" + "</u>";
                    this.textInput.getText().insert(cursorIndex, tag);
                    this.textInput.setSelection(cursorIndex + 3);
                } else {
                    // the cursor is placed between the opening and the closing tag
                    String barcode;
                    if (view == barcodeButton) {
                        barcode = "<barcode type='128' text='none'>" + "</barcode>";
                        this.textInput.getText().insert(cursorIndex, "\n" + "[L]" + barcode);
                        // The offset counts the newline, the three-character [L] and the
                        // 32-character opening barcode tag: 1 + 35 = 36 characters before the
                        // closing tag.
                        this.textInput.setSelection(cursorIndex + 1 + 35);
                    } else if (view == qrCodeButton) {
                        barcode = "<qrcode>" + "</qrcode>";
                        this.textInput.getText().insert(cursorIndex, "\n" + "[L]" + barcode);
                        // 1 for the newline + 3 for [L] + 8 for <qrcode> gives 12.
                        this.textInput.setSelection(cursorIndex + 1 + 11);
                    } else if (view == imageButton) {
                        barcode = "<img>" + "</img>";
                        this.textInput.getText().insert(cursorIndex, "\n" + "[L]" + barcode);
                        // 1 for the newline + 3 for [L] + 5 for <img> gives 9.
                        this.textInput.setSelection(cursorIndex + 1 + 8);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_printer);
        // Both launchers are registered in onCreate, before the activity starts, as the activity
        // result API requires.
        enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEnableBluetoothResult(result));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> onPermissionResult(permissions));
        // Null on devices without Bluetooth, which ensureBluetoothReady checks before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        printButton = findViewById(R.id.tb_print);
        textInput = findViewById(R.id.ed_teks_test_print);
        newLineButton = findViewById(R.id.baris_baru);
        alignLeftButton = findViewById(R.id.kiri);
        alignCenterButton = findViewById(R.id.tengah);
        alignRightButton = findViewById(R.id.kanan);
        boldButton = findViewById(R.id.tebal);
        underlineButton = findViewById(R.id.garis_bawah);
        barcodeButton = findViewById(R.id.barcode);
        qrCodeButton = findViewById(R.id.qrcode);
        imageButton = findViewById(R.id.gambar);
        previewButton = findViewById(R.id.preview);
        printButton.setOnClickListener(this);
        newLineButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        barcodeButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the last printer connection when the screen is destroyed.
        if (printer != null) {
            printer.disconnectPrinter();
        }
    }

}
