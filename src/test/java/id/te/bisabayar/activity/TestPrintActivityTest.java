package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.UUID;

import app.data.AppConfig;
import id.te.duniapulsaku.R;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TestPrintActivityTest {
    private static final String PRINTER = "00:11:22:AA:BB:CD";
    private BluetoothAdapter bluetooth;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
    }

    private TestPrintActivity open() {
        TestPrintActivity activity = Robolectric.buildActivity(TestPrintActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.ed_teks_test_print);
        activity.findViewById(R.id.tengah).performClick();
        activity.findViewById(R.id.tebal).performClick();
        text.getText().insert(text.getSelectionStart(), "TES PRINTER");
        assertEquals("[C]<b>TES PRINTER</b>", text.getText().toString());
        return activity;
    }

    @Test
    public void theTestTextWithItsTagsIsPrintedOnTheChosenPrinter() throws Exception {
        AppConfig.getInstance().setDefaultAddressPrinter(PRINTER);
        AppConfig.getInstance().setDefaultNamaPrinter("RPP02N");
        TestPrintActivity activity = open();
        activity.findViewById(R.id.tb_print).performClick();

        BluetoothSocket socket = bluetooth.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        TestSupport.waitUntil(() -> {
            try {
                while (sink.available() > 0) received.write(sink.read());
            } catch (Exception e) {
                return false;
            }
            return received.toString(StandardCharsets.ISO_8859_1).contains("TES PRINTER");
        });
        assertTrue(received.toString(StandardCharsets.ISO_8859_1).contains("\u001BE\u0001"));   // bold on
    }

    @Test
    public void withoutAChosenPrinterNothingIsPrinted() {
        TestPrintActivity activity = open();
        activity.findViewById(R.id.tb_print).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Silakan pilih printer terlebih dahulu",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void thePreviewShowsTheTextRendered() {
        TestPrintActivity activity = open();
        activity.findViewById(R.id.preview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("[C]<b>TES PRINTER</b>", intent.getStringExtra("struk_preview"));

        PreviewPrintActivity preview = Robolectric.buildActivity(PreviewPrintActivity.class, intent).setup().get();
        TextView rendered = (TextView) ((LinearLayout) preview.findViewById(R.id.struknya)).getChildAt(0);
        assertEquals("TES PRINTER", rendered.getText().toString().trim());
    }
}
