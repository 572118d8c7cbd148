package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import app.data.AppConfig;
import app.data.AppDatabase;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CetakStrukActivityTest {
    private static final String PRINTER = "00:11:22:AA:BB:CC";
    private StubServer server;
    private State.Member member;
    private BluetoothAdapter bluetooth;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = MemberSession.login(server, "081234567890");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A purchase at the stand-in, stored locally the way the purchase screens store it. */
    private State.Trx purchase() {
        HashMap<String, String> f = new HashMap<>();
        State.Trx t = server.state().buy(member, "T10", "081200000001", f);
        AppDatabase.getInstance().insertTransaction(t.id, t.date, t.product, "Telkomsel 10.000", t.price, t.destination, t.status,
                t.sn, t.saldo, t.msg, "pulsa-data", "", "", "", null, "pulsa");
        return t;
    }

    private CetakStrukActivity open(String trxId, double price, boolean purchase, boolean local) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CetakStrukActivity.class)
                .putExtra("trx_id", trxId).putExtra("trx_price", price).putExtra("pembelian", purchase)
                .putExtra("struk_lokal", local).putExtra("edit_struk", true);
        CetakStrukActivity activity = Robolectric.buildActivity(CetakStrukActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String shown(CetakStrukActivity activity) {
        LinearLayout receipt = activity.findViewById(R.id.struknya);
        return ((TextView) receipt.getChildAt(0)).getText().toString();
    }

    private static String message(android.app.Dialog dialog) {
        if (dialog instanceof MaterialDialog) return ((MaterialDialog) dialog).getContentView().getText().toString();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Chooses the paired printer in the printer settings, as the user does. */
    private void choosePrinter() {
        BluetoothDevice printer = bluetooth.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("RPP02N");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        SettingPrinterActivity settings = Robolectric.buildActivity(SettingPrinterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = settings.findViewById(R.id.rv);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PRINTER, AppConfig.getInstance().getDefaultAddressPrinter());
        assertEquals("RPP02N (" + PRINTER + ")", ((TextView) settings.findViewById(R.id.printer_terpilih)).getText().toString());
    }

    /** What the printer received over its Bluetooth socket, once it holds the text. */
    private String printed(String expected) throws Exception {
        BluetoothSocket socket = bluetooth.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        TestSupport.waitUntil(() -> {
            try {
                while (sink.available() > 0) received.write(sink.read());
            } catch (Exception e) {
                return false;
            }
            return received.toString(StandardCharsets.ISO_8859_1).contains(expected);
        });
        return received.toString(StandardCharsets.ISO_8859_1);
    }

    private static void confirmPrint(CetakStrukActivity activity) {
        activity.findViewById(R.id.print_bottom).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void theLocalReceiptIsShownAndPrintedOnTheChosenPrinter() throws Exception {
        State.Trx t = purchase();
        choosePrinter();
        CetakStrukActivity activity = open(t.id, t.price, true, true);
        assertTrue(shown(activity).contains("STRUK PEMBELIAN"));
        assertTrue(shown(activity).contains("ID Trx  : " + t.id));

        confirmPrint(activity);
        String bytes = printed("Tujuan  : 081200000001");
        assertTrue(bytes.contains("STRUK PEMBELIAN"));
        assertTrue(bytes.contains("\u001BE\u0001"));   // {bold}
    }

    @Test
    public void withoutAPrinterTheAppSaysSoAndOffersThePrinterSettings() {
        State.Trx t = purchase();
        CetakStrukActivity activity = open(t.id, t.price, true, true);
        activity.findViewById(R.id.print_bottom).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Silakan atur printer Anda terlebih dahulu", message(ShadowDialog.getLatestDialog()));

        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(SettingPrinterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withBluetoothOffItAsksToTurnItOnAndThenPrintsTheServerReceipt() throws Exception {
        State.Mutasi row = server.state().book(member, "transfer_masuk", "Terima saldo dari M1002", 7000, null);
        choosePrinter();
        shadowOf(bluetooth).setEnabled(false);
        CetakStrukActivity activity = open(row.id, row.amount, false, false);
        TestSupport.waitUntil(() -> ((LinearLayout) activity.findViewById(R.id.struknya)).getChildCount() > 0);
        assertTrue(shown(activity).contains("MUTASI SALDO"));

        confirmPrint(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        assertTrue(printed("Terima saldo dari M1002").contains("MUTASI SALDO"));
    }

    @Test
    public void aSellingPriceWithinTheMarkupRangeChangesTheStoredReceiptAndOneAboveItIsRefused() {
        State.Trx t = purchase();
        CetakStrukActivity activity = open(t.id, t.price, true, true);
        id.te.bisabayar.ui.NumericEditText price = activity.findViewById(R.id.harga_jual_baru);
        assertEquals("10.550", price.getText().toString());

        price.setText("20000");
        activity.findViewById(R.id.ubah).performClick();
        assertEquals("Harga jual maksimum adalah 15.550", message(ShadowDialog.getLatestDialog()));
        assertEquals(0, t.custom_price, 0.001);

        price.setText("12000");
        activity.findViewById(R.id.ubah).performClick();
        TestSupport.waitUntil(() -> shown(activity).contains("Total   : Rp 12.000"));
        assertEquals(12000, t.custom_price, 0.001);
        assertTrue(AppDatabase.getInstance().getTransactionByTrxId(t.id).getReceiptTemplate().contains("Rp 12.000"));
    }

    @Test
    public void aBillsAdminFeeIsChosenFromTheConfiguredListAndChangesTheStoredReceipt() {
        State.Trx t = new State.Trx();
        t.id = "TRX7001"; t.member = member.username; t.product = "pln_pasca"; t.destination = "512345678901"; t.name = "BUDI SANTOSO";
        t.price = 247500; t.admin = 2500; t.date = State.now(); t.type = "pln_pasca"; t.status = "success"; t.sn = "REF1";
        server.state().transactions.add(t);
        AppDatabase.getInstance().insertTransaction(t.id, t.date, t.product, "PLN Pascabayar", t.price, t.destination, t.status,
                t.sn, 252500, "", "pln-pascabayar", t.name, "", "", null, "");
        CetakStrukActivity activity = open(t.id, t.price, false, true);
        android.widget.Spinner fees = activity.findViewById(R.id.biaya_admin);
        assertEquals(4, fees.getAdapter().getCount());
        assertEquals("5.000", fees.getAdapter().getItem(3).toString());

        fees.setSelection(3);
        activity.findViewById(R.id.ubah).performClick();
        TestSupport.waitUntil(() -> shown(activity).contains("Admin   : Rp 5.000"));
        assertEquals(5000, t.custom_admin, 0.001);
        assertTrue(shown(activity).contains("Total   : Rp 250.000"));
        assertTrue(AppDatabase.getInstance().getTransactionByTrxId(t.id).getReceiptTemplate().contains("Admin   : Rp 5.000"));
    }

    @Test
    public void theReceiptIsSharedAsTextAndAsAJpegImage() {
        State.Trx t = purchase();
        CetakStrukActivity activity = open(t.id, t.price, true, true);
        activity.findViewById(R.id.share_bottom).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("ID Trx  : " + t.id));
        assertFalse(text.getStringExtra(Intent.EXTRA_TEXT).contains("{bold}"));

        activity.findViewById(R.id.share_bottom).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        assertNotNull((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void leavingTheScreenLeavesBluetoothOnWhenItWasOnBefore() {
        State.Trx t = purchase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CetakStrukActivity.class).putExtra("trx_id", t.id).putExtra("trx_price", t.price);
        Robolectric.buildActivity(CetakStrukActivity.class, intent).setup().destroy();
        assertTrue(bluetooth.isEnabled());
    }
}
