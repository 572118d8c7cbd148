/*
 * Displays one transaction's receipt and lets the user reprice it, print it on a Bluetooth ESC/POS
 * printer, or share it. The receipt text lives in `strukText`: it is built locally by
 * `ReceiptHelper` or fetched with a "struk_get" request, and it is replaced after every successful
 * reprice. Every render, print and share reads it. Printing goes from `showPrintDialog` to
 * `onPrintConfirmed` to `ensureBluetoothReady`. When Bluetooth or its permissions are missing, the
 * permission and enable launchers resume the flow through `onPermissionResult` and
 * `onBluetoothEnabled`, which end in `printInBackground`. That method prints on a worker thread
 * and reports back on the UI thread. `bluetoothWasEnabled` is captured in `onCreate` and checked
 * in `onDestroy`.
 */
package id.te.bisabayar.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.AppDatabase;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.share.ReceiptHelper;

import api.ApiErrorHandler;

import id.te.bisabayar.ui.NumericEditText;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

public class CetakStrukActivity extends BaseActivity
        implements View.OnClickListener {

    private NumericEditText hargaJualInput;
    private Spinner biayaAdminSpinner;
    private View ubahButton;
    private LinearLayout strukLayout;
    private View printBottom;
    private View shareBottom;
    private String trxId;
    /**
     * Holds -1 when the launching intent had no "trx_price" extra.
     */
    private double trxPrice;
    private boolean isPembelian;
    private String strukText;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Snapshot of the adapter state taken in `onCreate`, so `onDestroy` knows whether Bluetooth
     * was off before this screen opened.
     */
    private boolean bluetoothWasEnabled;
    private EscPosPrinter printer;
    /**
     * Kept so the Bluetooth-enable callback can close the dialog, which `autoDismiss(false)`
     * otherwise leaves open while permission and enable requests run.
     */
    private MaterialDialog printDialog;
    private ActivityResultLauncher enableBluetoothLauncher;
    private ActivityResultLauncher requestPermissionLauncher;

    private void showPrintDialog() {
        printDialog = new MaterialDialog.Builder(this)
                .title("Cetak Struk")
                .content("Anda yakin akan mencetak struk ini?")
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .negativeText("Batal")
                .positiveText("Cetak")
                .neutralText("Atur Printer")
                .onNeutral((dialog, which) -> openPrinterSettings(dialog, which))
                .onNegative((dialog, which) -> dismissPrintDialog(dialog, which))
                .onPositive((dialog, which) -> onPrintConfirmed(dialog, which))
                .show();
    }

    /**
     * Returns true only when an adapter exists, it is enabled, and on Android 12 (S) and later
     * both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted. Otherwise it starts the matching
     * request and returns false, and printing then continues from that request's callback instead
     * of from the caller.
     */
    private boolean ensureBluetoothReady() {
        boolean result = true;

        if (this.bluetoothAdapter == null) {
            ToastUtil.showInfo(this.context, "Maaf perangkat Anda tidak mendukung Bluetooth");

            return false;
        }

        result = this.bluetoothAdapter.isEnabled();

        if (result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!this.balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_SCAN) ||
                    !this.balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                result = false;
            }
        }

        if (!result) {
            // On Android 12 and later the permission request is launched even when only the
            // adapter is off; `onPermissionResult` then chains to the enable request, so both
            // cases end in the same place.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                this.enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } else {
                this.requestPermissionLauncher.launch(new String[] {
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                });
            }
        }

        return result;
    }

    private void openPrinterSettings(MaterialDialog dialog, DialogAction dialogAction) {
        Intent intent = new Intent(this.context, SettingPrinterActivity.class);

        startActivity(intent);
    }

    private static void dismissPrintDialog(MaterialDialog dialog, DialogAction dialogAction) {
        dialog.dismiss();
    }

    private void onPrintConfirmed(MaterialDialog dialog, DialogAction dialogAction) {
        // With no saved printer address, nothing is checked or printed; the dialog stays open, so
        // its "Atur Printer" button is still reachable.
        if (TextUtils.isEmpty(AppConfig.getInstance().getDefaultAddressPrinter())) {
            ToastUtil.showInfo(this.context, "Silakan atur printer Anda terlebih dahulu");
        } else {
            boolean callPrint = ensureBluetoothReady();

            // When readiness fails, the dialog stays open; `onBluetoothEnabled` dismisses it after
            // a later successful enable.
            if (callPrint) {
                dialog.dismiss();
                printInBackground(this.strukText);
            }
        }
    }

    private void onBluetoothEnabled(ActivityResult result) {
        // A cancelled or refused enable request does nothing, which leaves the print dialog
        // showing.
        if (result.getResultCode() == RESULT_OK) {
            // The receipt on screen is printed, which may have come from the server or been edited.
            printInBackground(strukText);

            if (this.printDialog != null && this.printDialog.isShowing()) {
                this.printDialog.dismiss();
            }
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);

        intent.setData(uri);
        startActivity(intent);
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // The grant map passed in is not read; the permissions are checked again directly, and the
        // enable request follows only when both are held.
        if (this.balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                this.balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
            this.enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } else {
            new MaterialAlertDialogBuilder(this.context)
                    .setTitle("Permintaan Izin Akses")
                    .setMessage(this.balanceHelper.fromHtml(getString(R.string.app_name) +
                            " memerlukan izin akses <b>Nearby Devices (Perangkat Terdekat)</b> agar bisa melakukan print"))
                    .setNegativeButton("Tutup", null)
                    .setPositiveButton("Pengaturan", (dialog, which) -> openAppSettings(dialog, which))
                    .show();
        }
    }

    private void shareText(MaterialDialog dialog, DialogAction dialogAction) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        // The receipt text is passed through `ReceiptHelper.formatText` before sharing, rather
        // than sent as stored.
        intent.putExtra(Intent.EXTRA_TEXT, ReceiptHelper.formatText(context, strukText));
        intent.setType("text/plain");

        startActivity(Intent.createChooser(intent, "Share Ke"));
        dialog.dismiss();
    }

    private void shareImage(MaterialDialog dialog, DialogAction dialogAction) {
        try {
            Intent intent = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, balanceHelper.saveReceiptImage(strukLayout))
                    .setType("image/jpeg")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Bagikan Ke"));
            // The share dialog is dismissed only after the chooser starts; on an exception it
            // stays open and a toast shows the error.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showInfo(this.context, "Terjadi masalah dalam membagikan struk berupa gambar: " + e.getMessage());
        }
    }

    private static void dismissShareDialog(MaterialDialog dialog, DialogAction dialogAction) {
        dialog.dismiss();
    }

    /**
     * Runs on the worker thread started by `printInBackground`. It disconnects any earlier
     * printer, opens a fresh connection to the saved address with the DPI, paper width and
     * characters per line from `AppConfig`, and sends the bytes from `ReceiptHelper.toPrintBytes`.
     * Any exception along the way only sets the failure flag.
     */
    private void printStruk(String struk) {
        boolean isSuccess = true;

        try {
            if (printer != null) {
                printer.disconnectPrinter();
            }

            AppConfig appConfig = AppConfig.getInstance();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(appConfig.getDefaultAddressPrinter());
            BluetoothConnection target = new BluetoothConnection(device);

            printer = new EscPosPrinter(target, appConfig.getPrinterDpi(),
                    appConfig.getPrinterWidthMm(), appConfig.getPrinterNbrCharactersPerLine());
            printer.print(this.context, ReceiptHelper.toPrintBytes(struk));
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        // Copied into a variable that never changes so the lambda below can capture it;
        // `isSuccess` is reassigned and cannot be captured.
        boolean printed = isSuccess;

        // The loading dialog and the toast are UI work, so the outcome is posted to the main
        // thread instead of being handled here.
        runOnUiThread(() -> onPrintFinished(printed));
    }

    private void onPrintFinished(boolean isSuccess) {
        dismissLoadingDialog();

        if (!isSuccess) {
            ToastUtil.showInfo(this.context, "Gagal mencetak, silakan coba lagi");
        }
    }

    /**
     * Entry point used to open this screen. Missing extras read in `onCreate` default to a price
     * of -1 and to true for "pembelian", "struk_lokal" and "edit_struk".
     */
    public static void start(Context context, String trxId, double trxPrice, boolean isPembelian, boolean isLocalStruk, boolean canEditStruk) {
        Intent intent = new Intent(context, CetakStrukActivity.class);

        intent.putExtra("trx_id", trxId);
        intent.putExtra("trx_price", trxPrice);
        intent.putExtra("pembelian", isPembelian);
        intent.putExtra("struk_lokal", isLocalStruk);
        intent.putExtra("edit_struk", canEditStruk);

        context.startActivity(intent);
    }

    private void showShareDialog() {
        new MaterialDialog.Builder(this)
                .autoDismiss(false)
                .title("Share Struk")
                .content("Tentukan jenis struk yang akan Anda share")
                .positiveText("Teks")
                .negativeText("Gambar")
                .neutralText("Batal")
                .onPositive((dialog, which) -> shareText(dialog, which))
                .onNegative((dialog, which) -> shareImage(dialog, which))
                .onNeutral((dialog, which) -> dismissShareDialog(dialog, which))
                .show();
    }

    private void printInBackground(String struk) {
        // The "printing" dialog shown here is closed by `onPrintFinished` once the worker thread
        // posts its result.
        showMessageDialog("Sedang mencetak...");
        new Thread(() -> printStruk(struk)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cetak_struk);

        // Both launchers are registered in `onCreate` because activity result launchers must be
        // registered before the activity reaches the started state.
        enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBluetoothEnabled(result));
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionResult(result));

        Intent intent = getIntent();

        trxId = intent.getStringExtra("trx_id");
        trxPrice = intent.getDoubleExtra("trx_price", -1);
        isPembelian = intent.getBooleanExtra("pembelian", true);

        boolean strukLocal = intent.getBooleanExtra("struk_lokal", true);

        TextView judulUbahHarga = findViewById(R.id.judul_ubah_harga);
        View layoutHargaJual = findViewById(R.id.layout_harga_jual);
        hargaJualInput = findViewById(R.id.harga_jual_baru);
        biayaAdminSpinner = findViewById(R.id.biaya_admin);
        ubahButton = findViewById(R.id.ubah);
        strukLayout = findViewById(R.id.struknya);

        strukLayout.setBackgroundColor(Color.WHITE);
        ubahButton.setOnClickListener(this);
        printBottom = findViewById(R.id.print_bottom);
        printBottom.setOnClickListener(this);
        shareBottom = findViewById(R.id.share_bottom);
        shareBottom.setOnClickListener(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothWasEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        boolean canEditStruk = intent.getBooleanExtra("edit_struk", true);

        // In a purchase the user edits the selling price, prefilled from `trxPrice`; otherwise the
        // user picks an admin fee from the configured list. When editing is off, the bottom menu
        // and its shadow are hidden.
        if (canEditStruk) {
            if (isPembelian) {
                layoutHargaJual.setVisibility(View.VISIBLE);
                biayaAdminSpinner.setVisibility(View.GONE);
                hargaJualInput.setDecimal(String.valueOf(trxPrice));
                judulUbahHarga.setText("Ubah Harga Jual");
            } else {
                layoutHargaJual.setVisibility(View.GONE);
                biayaAdminSpinner.setVisibility(View.VISIBLE);
                judulUbahHarga.setText("Ubah Biaya Admin");

                // The spinner shows formatted labels, but the raw fee list is stored as the
                // spinner's tag, so `onClick` can map the selected position back to the numeric
                // fee; for example, with fees [0.0, 2500.0], choosing position 1 yields 2500.0.
                ArrayList<Double> adminFees = (ArrayList<Double>) AppConfig.getInstance().getStrukCustomeAdmin();
                ArrayList<String> items = new ArrayList<>();

                for (int i = 0; i < adminFees.size(); i++) {
                    items.add(balanceHelper.formatNumber(adminFees.get(i) + ""));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item, items);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                biayaAdminSpinner.setAdapter(adapter);
                biayaAdminSpinner.setTag(adminFees);
            }
        } else {
            findViewById(R.id.bottom_menu).setVisibility(View.GONE);
            findViewById(R.id.bayangan).setVisibility(View.GONE);
        }

        // A local receipt is built and shown at once from `trxId`. Otherwise the screen starts
        // empty and is filled only when the "struk_get" reply has `error_code` 0.
        if (strukLocal) {
            strukText = ReceiptHelper.buildMessage(trxId);
            strukLayout.removeAllViews();
            strukLayout.addView(ReceiptHelper.renderView(CetakStrukActivity.this, strukText));
        } else {
            if (serverHelper.isOnline()) {
                showMessageDialog("Sedang mengambil data, silakan tunggu..");

                HashMap<String, String> request = new RequestParamsBuilder(this.context).buildRequest("struk_get");

                request.put("trx_id", trxId);

                RequestSender requestSender = new RequestSender();
                String url = apiEndpoints.getStrukUrl();

                requestSender.requestAsync(this, url, request, new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            dismissLoadingDialog();
                            int errorCode = response.getInt("error_code");

                            if (errorCode == 0) {
                                strukText = response.getString("result");
                                strukLayout.removeAllViews();
                                strukLayout.addView(ReceiptHelper.renderView(context, strukText));
                            } else {
                                ApiErrorHandler.handle(context, response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showInfo(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissLoadingDialog();
                        ToastUtil.showInfo(context, message);
                    }
                });
            } else {
                DialogUtil.showNoInternetToast(this.context);
            }
        }
    }

    @Override
    public void onClick(View view) {
        double costValue;
        boolean isValid = true;

        // The price check accepts only values from `trxPrice` plus the configured minimum to
        // `trxPrice` plus the configured maximum. For example, with a price of 10000, a minimum of
        // 500 and a maximum of 5000, 10400 is rejected as too low, 15500 as too high, and 12000 is
        // accepted.
        if (view == ubahButton) {
            if (isPembelian) {
                costValue = hargaJualInput.getDecimal().doubleValue();

                AppConfig appConfig = AppConfig.getInstance();

                if (costValue >= (trxPrice + appConfig.getStrukCustomeHargaMin())) {
                    if (costValue > (trxPrice + appConfig.getStrukCustomeHargaMax())) {
                        ToastUtil.showInfo(this.context, "Harga jual maksimum adalah " + balanceHelper.formatNumber("" + (trxPrice + appConfig.getStrukCustomeHargaMax())));
                        isValid = false;
                    }
                } else {
                    ToastUtil.showInfo(this.context, "Harga jual minimum adalah " + balanceHelper.formatNumber("" + (trxPrice + appConfig.getStrukCustomeHargaMin())));
                    isValid = false;
                }
            } else {
                ArrayList<Double> fees = (ArrayList<Double>) biayaAdminSpinner.getTag();

                costValue = fees.get(biayaAdminSpinner.getSelectedItemPosition());
            }

            if (isValid) {
                if (serverHelper.isOnline()) {
                    showMessageDialog("Sedang mengambil data, silakan tunggu..");

                    HashMap<String, String> request = new RequestParamsBuilder(this.context).buildRequest("struk_get");

                    request.put("trx_id", trxId);
                    // The value is sent as Java's text form of a double, for example "12000.0",
                    // under "custome_harga" for a purchase or "custome_admin" otherwise.
                    request.put(isPembelian ? "custome_harga" : "custome_admin", "" + costValue);

                    RequestSender requestSender = new RequestSender();
                    String url = ApiEndpoints.getInstance().getStrukUrl();

                    requestSender.requestAsync(this.context, url, request, new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                dismissLoadingDialog();
                                int errorCode = response.getInt("error_code");

                                if (errorCode == 0) {
                                    String result = response.getString("result");
                                    // The repriced receipt is written to the local database before
                                    // it replaces `strukText`, so later local loads of this
                                    // transaction show the new amount.
                                    AppDatabase.getInstance().updateTransactionReceipt(trxId, result);
                                    strukText = result;
                                    strukLayout.removeAllViews();
                                    strukLayout.addView(ReceiptHelper.renderView(context, strukText));
                                    new MaterialDialog.Builder(context).title("Berhasil")
                                            .content((isPembelian ? "Harga jual" : "Biaya admin") + " berhasil diubah, struk juga berubah")
                                            .positiveText("Tutup").show();
                                } else {
                                    ApiErrorHandler.handle(context, response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showInfo(context, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            try {
                                dismissLoadingDialog();
                                ToastUtil.showInfo(context, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    DialogUtil.showNoInternetToast(this.context);
                }
            }
        } else if (view == printBottom) {
            // The bottom bar buttons and the option menu items open the same print and share
            // dialogs.
            showPrintDialog();
        } else if (view == shareBottom) {
            showShareDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cetak_struk, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (bluetoothAdapter != null && !bluetoothWasEnabled) {
                // Leaving this screen turns the device's Bluetooth off only if it was off when the
                // screen opened, so other devices keep their connection.
                bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases the printer connection opened by the last print, if one was made.
        if (printer != null) {
            printer.disconnectPrinter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cetak) {
            showPrintDialog();
            return true;
        } else if (id == R.id.share) {
            showShareDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
