/*
 * Fills a RecyclerView with the phone's paired Bluetooth devices on every resume. On Android 12
 * and up it first asks for BLUETOOTH_CONNECT, and the result callback loads the list whether or
 * not the permission was granted. Tapping a row stores that device's address and name in AppConfig
 * and refreshes the label above the list. The test button opens TestPrintActivity.
 */
package id.te.bisabayar.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.model.DeviceItem;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.DeviceAdapter;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

/**
 * Printer settings: lists the paired Bluetooth devices, saves the tapped one as the receipt
 * printer (address and name in AppConfig) and opens the printer test.
 */
public class SettingPrinterActivity extends BaseActivity {
    private TextView selectedPrinterText;
    private DeviceAdapter deviceAdapter;
    private ActivityResultLauncher<String> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer);

        setTitle("Atur Printer");

        // On Android 12+ the paired list needs the Nearby Devices permission; it loads once granted.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> loadPairedDevices());

        selectedPrinterText = findViewById(R.id.printer_terpilih);
        deviceAdapter = new DeviceAdapter(this);
        // Rows hold DeviceItem entries, so the clicked item is cast back to one.
        deviceAdapter.setOnItemClickListener((item, position, view) -> selectPrinter((DeviceItem) item));
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(deviceAdapter);

        findViewById(R.id.test_print).setOnClickListener(v -> startActivity(new Intent(context, TestPrintActivity.class)));

        // Shows the saved choice right away, before the device list is loaded in onResume.
        showSelectedPrinter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a printer paired in the system settings shows up on return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !balanceHelper.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
            permissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            loadPairedDevices();
        }
    }

    private void loadPairedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without a Bluetooth adapter this shows a message and leaves any rows already
        // listed in place.
        if (bluetoothAdapter == null) {
            ToastUtil.showInfo(context, "Maaf perangkat Anda tidak mendukung Bluetooth");
            return;
        }
        ArrayList<DeviceItem> devices = new ArrayList<>();
        try {
            // Without the connect permission, getBondedDevices throws SecurityException; the list
            // then stays empty and the no-devices toast below is shown.
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(new DeviceItem(device.getName(), device.getAddress()));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Clearing first keeps repeated resumes from adding the same devices again.
        deviceAdapter.clearItems();
        deviceAdapter.addItems(devices);
        if (devices.isEmpty()) {
            ToastUtil.showInfo(context, "Belum ada perangkat Bluetooth yang dipasangkan. Nyalakan Bluetooth dan pasangkan printer Anda terlebih dahulu");
        }
    }

    private void selectPrinter(DeviceItem device) {
        // The address and name are saved separately; showSelectedPrinter reads them back for the
        // label.
        AppConfig.getInstance().setDefaultAddressPrinter(device.getAddress());
        AppConfig.getInstance().setDefaultNamaPrinter(device.getDeviceName());
        showSelectedPrinter();
        DialogUtil.showToast(context, "Printer " + device.getDeviceName() + " dipilih");
    }

    private void showSelectedPrinter() {
        String name = AppConfig.getInstance().getDefaultNamaPrinter();
        // TextUtils.isEmpty treats a null or empty saved name as no printer, whatever address is
        // stored. Otherwise the label shows the name followed by the address in parentheses.
        selectedPrinterText.setText(TextUtils.isEmpty(name) ? "Belum ada printer dipilih" : name + " (" + AppConfig.getInstance().getDefaultAddressPrinter() + ")");
    }
}
