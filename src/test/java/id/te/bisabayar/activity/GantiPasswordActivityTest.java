/*
 * Tests the change-password screen after a real login through the auth screen with remember-me on,
 * against the stub server. The submit helper fills the three fields and clicks change. When a PIN
 * is given, it also types the PIN into the latest dialog and confirms. Results are read from the
 * server member's password hash, the remembered password in CustomerPrefs, toasts and dialogs.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.AuthActivityTest.waitForDialog;
import static id.te.bisabayar.activity.HomeActivityTest.logIn;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GantiPasswordActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The API base must point at this test's server before logIn, which talks to it.
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        // Remember-me is on so the test can check that the saved password follows the change.
        logIn("081234567890", "secret", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GantiPasswordActivity submit(String oldPassword, String newPassword, String repeat, String pin) {
        GantiPasswordActivity activity = Robolectric.buildActivity(GantiPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.password_lama)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.password_baru)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.ketik_ulang_password_baru)).setText(repeat);
        activity.findViewById(R.id.ganti_password).performClick();
        // Passing null leaves any PIN dialog unanswered, for forms that are refused before the PIN
        // is asked.
        if (pin != null) {
            // The PIN dialog is taken as the latest dialog, so it must already be shown when the
            // click returns.
            MaterialDialog pinDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) pinDialog.getCustomView().findViewById(R.id.pin)).setText(pin);
            pinDialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        return activity;
    }

    @Test
    public void thePasswordIsChangedAfterThePinAndTheRememberedOneFollows() {
        GantiPasswordActivity activity = submit("secret", "baru123", "baru123", "123456");
        TestSupport.waitUntil(() -> "Password berhasil diubah".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the md5 of username#password, and the remembered password is that same
        // hash, not the plain text.
        String newHash = State.md5("081234567890#baru123");
        assertEquals(newHash, server.state().member("081234567890").passHash);
        assertEquals(newHash, CustomerPrefs.getInstance().getSavedPassword());
        // The old-password field is emptied after success.
        assertEquals("", ((EditText) activity.findViewById(R.id.password_lama)).getText().toString());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        submit("keliru", "baru123", "baru123", "123456");
        waitForDialog("Password lama salah");
        // The hash still matches the old password, secret, so nothing was changed.
        assertEquals(State.md5("081234567890#secret"), server.state().member("081234567890").passHash);
    }

    @Test
    public void newPasswordsThatDifferAreNotSent() {
        submit("secret", "baru123", "baru124", null);
        // The toast is read with no wait, so the mismatch is refused on the click itself.
        assertEquals("Password baru tidak cocok", ShadowToast.getTextOfLatestToast());
    }
}
