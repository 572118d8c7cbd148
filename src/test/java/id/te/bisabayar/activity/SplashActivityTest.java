/*
 * Starts SplashActivity against a StubServer and checks where it leads. The server's config sets
 * the app's URLs, may require an XMPP login, and picks the next screen together with the stored
 * session. A refused config, an unreachable server and a cancelled fingerprint prompt each stop
 * the splash. nextScreen polls for the activity the splash launches, and XMPP is disconnected
 * after each test so no connection outlives it.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Constructor;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;
import app.data.SessionStore;
import app.net.XmppClient;
import app.prefs.ApiUrls;
import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The XMPP client is one shared instance, so it is disconnected before the server goes
        // away.
        XmppClient.getInstance().disconnectAsync();
        server.stop();
    }

    private Intent nextScreen(SplashActivity splash) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first
        // non-null one.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    private SplashActivity start() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    @Test
    public void startStoresTheServerAddressesAndOpensLoginWhenNobodyIsLoggedIn() {
        SplashActivity splash = start();
        Intent next = nextScreen(splash);
        // With no stored user or token the splash goes to login and finishes itself.
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.base() + "/api", ApiEndpoints.getInstance().getLoginUrl());
        assertTrue(ApiUrls.getInstance().getProductUrl().startsWith(server.base() + "/shop/"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startLogsInToXmppFirstWhenTheConfigNamesIt() {
        server.xmppEnabled = true;
        Intent next = nextScreen(start());
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // The client is connected by the time the next screen starts, so the XMPP login happens
        // before the hand-off.
        assertTrue(XmppClient.getInstance().isConnected());
    }

    @Test
    public void startOpensTheScreenThatFitsTheSession() {
        // The three starts share one state and each keeps the previous step's changes. First a
        // startup page of "ecommerce" leads to the shop home, then a stored user without a token
        // goes to verification, and adding a token leads home.
        server.pageStartup = "ecommerce";
        assertEquals(HomeTokoOnlineActivity.class.getName(), nextScreen(start()).getComponent().getClassName());

        server.pageStartup = "";
        SessionStore.getInstance().setUser("085712345678");
        assertEquals(VerifikasiActivity.class.getName(), nextScreen(start()).getComponent().getClassName());

        CustomerPrefs.getInstance().putString("token", "token");
        assertEquals(HomeActivity.class.getName(), nextScreen(start()).getComponent().getClassName());
    }

    @Test
    public void aRefusedConfigShowsTheServersMessage() {
        // Changing the server's signature key makes it refuse the config request.
        server.state().signatureKey = "another key";
        SplashActivity splash = start();
        TestSupport.waitUntil(() -> serverMessage() != null);
        AlertDialog dialog = serverMessage();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(splash::isFinishing);
        // Pressing the dialog's button finishes the splash without opening any screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /** The app's dialog with the server's refusal (Play services' dialog is a framework AlertDialog). */
    private static AlertDialog serverMessage() {
        // Scans all shown dialogs rather than the latest, since another AlertDialog can be showing
        // at the same time, and returns null until the server's message appears.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().equals("Signature permintaan tidak valid")) found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    @Test
    public void noServerShowsTheRetryDialogAndCobaLagiRetries() {
        server.down = true;
        SplashActivity splash = start();
        // Waits until the latest dialog is a MaterialDialog, the retry dialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Coba Lagi", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The server comes back before "Coba Lagi" is pressed, so the retry reaches it and the
        // splash goes on to login.
        server.down = false;
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(AuthActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void cancellingTheFingerprintPromptClosesTheApp() throws Exception {
        // A token, an active fingerprint flag and strong biometrics together make the splash show
        // the prompt on start.
        CustomerPrefs.getInstance().putString("token", "token");
        CustomerPrefs.getInstance().setFingerprintActive(true);
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        SplashActivity splash = start();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        // the splash's own prompt callback, as the prompt calls it when "Batal" is tapped
        for (int i = 1; ; i++) {
            // Tries the activity's anonymous classes $1, $2 and so on until one is a callback; if
            // none is, Class.forName throws and the test errors.
            Class<?> c = Class.forName(SplashActivity.class.getName() + "$" + i);
            if (BiometricPrompt.AuthenticationCallback.class.isAssignableFrom(c)) {
                // The enclosing splash is the constructor argument, and the negative-button error
                // is what tapping "Batal" reports.
                Constructor<?> k = c.getDeclaredConstructors()[0];
                k.setAccessible(true);
                ((BiometricPrompt.AuthenticationCallback) k.newInstance(splash)).onAuthenticationError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Batal");
                break;
            }
        }
        assertTrue(splash.isFinishing());
    }
}
