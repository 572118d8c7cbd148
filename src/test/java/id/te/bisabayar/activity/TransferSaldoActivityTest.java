/*
 * Exercises balance transfer between two members of the StubServer. A member is looked up by id or
 * by scanning their QR code, the amount is confirmed and sent with a PIN, and then the server's
 * balances, the header and the cleared form are checked. As the assertions show, every test starts
 * logged in as 081234567890 with 500000, and the target M1002 starts at 50000.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.budiyev.android.codescanner.CodeScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TransferSaldoActivityTest {
    private StubServer server;
    /**
     * The sender's server-side record; tests read its balance directly, so the server changes this
     * object in place.
     */
    private State.Member member;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TransferSaldoActivity open() {
        TransferSaldoActivity activity = Robolectric.buildActivity(TransferSaldoActivity.class).setup().get();
        // Runs posted main-thread work before the screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String message(Dialog dialog) {
        View v = dialog.findViewById(android.R.id.message);
        // Prefers the standard message view and falls back to a MaterialDialog's content; a dialog
        // with neither fails with a null pointer.
        if (v == null && dialog instanceof MaterialDialog) return ((MaterialDialog) dialog).getContentView().getText().toString();
        return ((TextView) v).getText().toString();
    }

    private static void findMember(TransferSaldoActivity activity, String id) {
        ((EditText) activity.findViewById(R.id.member)).setText(id);
        // The lookup result arrives later, so callers wait for it afterwards.
        activity.findViewById(R.id.cari_member).performClick();
    }

    /** Submits the amount, confirms, and types the PIN into the PIN dialog. */
    private static void transfer(TransferSaldoActivity activity, String amount, String pin) {
        ((EditText) activity.findViewById(R.id.nominal)).setText(amount);
        // Needs a member already checked, otherwise no confirmation dialog appears, as
        // anUnknownMemberIsRefused shows.
        activity.findViewById(R.id.submit_transfer).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling after the confirmation lets the PIN dialog become the latest dialog before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog pinDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        pinDialog.getInputEditText().setText(pin);
        pinDialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void transferToACheckedMemberMovesTheBalanceAndUpdatesTheHeader() {
        TransferSaldoActivity activity = open();
        // Headers use dots as thousands separators, so 500000 shows as Rp 500.000.
        assertEquals("Rp 500.000", ((TextView) activity.findViewById(R.id.saldo)).getText().toString());
        findMember(activity, "M1002");
        TestSupport.waitUntil(() -> activity.findViewById(R.id.card_detail_member).getVisibility() == View.VISIBLE);
        assertEquals("Budi Downline", ((TextView) activity.findViewById(R.id.info_nama_member)).getText().toString());
        assertEquals("Rp 50.000", ((TextView) activity.findViewById(R.id.info_saldo_member)).getText().toString());

        transfer(activity, "25000", "123456");
        State.Member budi = server.state().member("M1002");
        // 25000 moves the sender from 500000 to 475000 and the receiver from 50000 to 75000;
        // waiting on the receiver first means the server has applied the transfer.
        TestSupport.waitUntil(() -> budi.balance == 75000);
        assertEquals(475000, member.balance, 0.001);
        TestSupport.waitUntil(() -> "Rp 475.000".equals(((TextView) activity.findViewById(R.id.saldo)).getText().toString()));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("berhasil"));
        // A successful transfer clears both the amount and the member id.
        assertEquals("", ((EditText) activity.findViewById(R.id.nominal)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.member)).getText().toString());
    }

    @Test
    public void anUnknownMemberIsRefused() {
        TransferSaldoActivity activity = open();
        findMember(activity, "M9999");
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).contains("M9999 tidak ditemukan"));
        // The detail card stays hidden for an unknown id.
        assertEquals(View.GONE, activity.findViewById(R.id.card_detail_member).getVisibility());

        // the refused member is no transfer target
        ((EditText) activity.findViewById(R.id.nominal)).setText("10000");
        activity.findViewById(R.id.submit_transfer).performClick();
        assertEquals("Silakan lakukan cek member terlebih dahulu", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aTransferAboveTheBalanceIsRefused() {
        TransferSaldoActivity activity = open();
        findMember(activity, "M1002");
        TestSupport.waitUntil(() -> activity.findViewById(R.id.card_detail_member).getVisibility() == View.VISIBLE);
        // 600000 exceeds the 500000 balance.
        transfer(activity, "600000", "123456");
        TestSupport.waitUntil(() -> message(ShadowDialog.getLatestDialog()).contains("Saldo tidak mencukupi"));
        // Both balances are unchanged after the refusal.
        assertEquals(500000, member.balance, 0.001);
        assertEquals(50000, server.state().member("M1002").balance, 0.001);
    }

    @Test
    public void scanningAMembersQrCodeFillsTheTransferWithThatMember() throws Exception {
        // Budi shows his own QR code
        MemberSession.login(server, "085712345678");
        // Logged in as 085712345678, the QR screen shows that member's code, which the scan below
        // resolves to M1002.
        KodeQrSayaActivity qrScreen = Robolectric.buildActivity(KodeQrSayaActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) qrScreen.findViewById(R.id.kode_qr)).getDrawable()).getBitmap();

        // Logs the sender back in and refreshes member, since later asserts read the sender's
        // balance.
        member = MemberSession.login(server, "081234567890");
        TransferSaldoActivity activity = open();
        activity.findViewById(R.id.scan_code).performClick();
        Intent scanIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PindaiKodeQrActivity.class.getName(), scanIntent.getComponent().getClassName());

        // the camera frame holding the code reaches the scanner
        PindaiKodeQrActivity scanner = Robolectric.buildActivity(PindaiKodeQrActivity.class, scanIntent).setup().get();
        // codeScanner is private, so reflection reaches it, and the QR bitmap is fed to it as a
        // camera frame.
        Field field = PindaiKodeQrActivity.class.getDeclaredField("codeScanner");
        field.setAccessible(true);
        assertTrue(((CodeScanner) field.get(scanner)).decodeFrame(qr));
        assertTrue(scanner.isFinishing());
        // A successful decode finishes the scanner with RESULT_OK, and its result intent is passed
        // back to the transfer screen by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(activity).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The scanned id fills the member field and is shown as the checked member, so no separate
        // lookup press is needed.
        assertEquals("M1002", ((EditText) activity.findViewById(R.id.member)).getText().toString());
        assertEquals("M1002", ((TextView) activity.findViewById(R.id.info_id_member)).getText().toString());
        transfer(activity, "10000", "123456");
        // 10000 moves the receiver from 50000 to 60000 and the sender from 500000 to 490000.
        TestSupport.waitUntil(() -> server.state().member("M1002").balance == 60000);
        assertEquals(490000, member.balance, 0.001);
    }
}
