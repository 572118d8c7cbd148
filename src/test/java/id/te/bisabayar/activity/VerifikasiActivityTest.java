/*
 * Drives the device-verification screen end to end against a stub server. Each test logs in
 * through the real login screen, takes the intent that login starts, and builds the verification
 * screen from it. The stub server's state is read to learn the code it sent, the delivery method
 * of each message, and whether a member must pick a method. The tests check that a wrong or short
 * code is refused, that resend counts down before sending again, that a pending verification
 * survives a restart, and that back drops it.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.AuthActivityTest.nextStarted;
import static id.te.bisabayar.activity.AuthActivityTest.pickItem;
import static id.te.bisabayar.activity.AuthActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.chaos.view.PinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.CustomerPrefs;
import app.data.SessionStore;
import app.home.LoginFragment;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VerifikasiActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server is started for each test and stopped in tearDown, so pending codes
        // and sent messages never carry over between tests. The API base is pointed at its "/api"
        // path before any screen is built.
        server = TestSupport.startServer();
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in from the login tab; the member's device is new, so the server asks to verify it. */
    private Intent loginOnNewDevice(String user, String password) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The login form is only filled once the app config holds login info, which the auth
        // screen loads at start-up.
        TestSupport.waitUntil(() -> AppConfig.getInstance().getLoginInfo().length() > 0);
        // This stays null if no LoginFragment is attached, and the setText calls below then fail
        // with a NullPointerException.
        View form = null;
        for (Fragment f : auth.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) form = f.getView();
        }
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.login_email).performClick();
        // Members flagged choose_method get a method dialog first. Item 1 is picked, which the
        // method test below shows arrives as "wa".
        if (server.state().member(user).choose_method) {
            TestSupport.waitUntil(() -> TestSupport.showing(androidx.appcompat.app.AlertDialog.class) != null);
            pickItem(1);
        }
        // The screen that login starts must be the verification one. Its intent is returned so
        // tests can build that screen with the same extras.
        Intent next = nextStarted(auth);
        assertEquals(VerifikasiActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private void enter(VerifikasiActivity activity, String code) {
        ((PinView) activity.findViewById(R.id.kode_verifikasi)).setText(code);
        activity.findViewById(R.id.verifikasi).performClick();
    }

    @Test
    public void theSentCodeLogsInAndAWrongOneIsRefused() {
        Intent intent = loginOnNewDevice("085712345678", "secret");
        assertEquals("085712345678", intent.getStringExtra("user"));
        assertEquals("085712345678", SessionStore.getInstance().getUser());
        State.Member member = server.state().member("085712345678");
        assertNotNull(member.pendingCode);

        VerifikasiActivity activity = Robolectric.buildActivity(VerifikasiActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.customer_info)).getText().toString().contains("SMS"));
        // The typed code can never equal the pending one: if the server sent "000000", "111111" is
        // typed instead.
        enter(activity, "000000".equals(member.pendingCode) ? "111111" : "000000");
        waitForDialog("Kode verifikasi salah");
        // After the refusal the customer is still logged out; only the right code below moves on
        // to the home screen.
        assertFalse(CustomerPrefs.getInstance().isLoggedIn());

        enter(activity, member.pendingCode);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(CustomerPrefs.getInstance().isLoggedIn());
        assertFalse(SessionStore.getInstance().isWaitingVerification());
    }

    @Test
    public void aCodeOfTheWrongLengthIsNotSent() {
        VerifikasiActivity activity = Robolectric.buildActivity(VerifikasiActivity.class, loginOnNewDevice("085712345678", "secret")).setup().get();
        String code = server.state().member("085712345678").pendingCode;
        // Three digits is shorter than the PIN view expects, so the length dialog shows instead of
        // a verification request.
        enter(activity, "123");
        waitForDialog("sesuai digit");
        // The server's pending code staying the same is what shows that no request replaced it.
        assertEquals(code, server.state().member("085712345678").pendingCode);
    }

    @Test
    public void resendCountsDownThenSendsANewCode() {
        VerifikasiActivity activity = Robolectric.buildActivity(VerifikasiActivity.class, loginOnNewDevice("085712345678", "secret")).setup().get();
        Button resend = activity.findViewById(R.id.kirim_ulang_kode);
        // One second into the countdown, the button is disabled and shows the time left. The
        // pattern accepts 00:50 to 00:59, with two spaces after the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().matches("Kirim Ulang Kode  00:5\\d"));
        // 61 seconds in total passes the countdown, so the button is enabled again with its plain
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals("Kirim Ulang Kode", resend.getText().toString());

        int sent = server.state().sms.size();
        resend.performClick();
        // A resend adds exactly one message on the server and disables the button again as the
        // countdown restarts.
        TestSupport.waitUntil(() -> server.state().sms.size() == sent + 1 && !resend.isEnabled());
        enter(activity, server.state().member("085712345678").pendingCode);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aMemberWhoPicksAMethodGetsTheCodeThatWay() {
        Intent intent = loginOnNewDevice("081398765432", "rahasia");
        // The last message on the server is the one login sent. Its method is "wa" because
        // loginOnNewDevice picked item 1.
        State.Sms sms = server.state().sms.get(server.state().sms.size() - 1);
        assertEquals("wa", sms.metode);
        assertEquals("081398765432", sms.phone);
        VerifikasiActivity activity = Robolectric.buildActivity(VerifikasiActivity.class, intent).setup().get();

        // a resend asks for the method again; the chosen key goes with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        activity.findViewById(R.id.kirim_ulang_kode).performClick();
        TestSupport.waitUntil(() -> TestSupport.showing(androidx.appcompat.app.AlertDialog.class) != null);
        // The count is taken after the dialog appears and before the pick, so index sent is the
        // message that the pick triggers.
        int sent = server.state().sms.size();
        pickItem(0);
        TestSupport.waitUntil(() -> server.state().sms.size() == sent + 1);
        assertEquals("sms", server.state().sms.get(sent).metode);
        enter(activity, server.state().member("081398765432").pendingCode);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aPendingVerificationSurvivesARestart() {
        loginOnNewDevice("085712345678", "secret");
        String code = server.state().member("085712345678").pendingCode;
        // the app is started again: the splash opens the verification without extras
        VerifikasiActivity activity = Robolectric.buildActivity(VerifikasiActivity.class).setup().get();
        assertNotEquals("", ((TextView) activity.findViewById(R.id.customer_info)).getText().toString());
        enter(activity, code);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backLeavesForTheLoginAndDropsThePendingVerification() {
        VerifikasiActivity activity = Robolectric.buildActivity(VerifikasiActivity.class, loginOnNewDevice("085712345678", "secret")).setup().get();
        // Back is sent as a key press. It must open the auth screen and clear the
        // waiting-verification flag that login set.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(AuthActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(SessionStore.getInstance().isWaitingVerification());
    }
}
