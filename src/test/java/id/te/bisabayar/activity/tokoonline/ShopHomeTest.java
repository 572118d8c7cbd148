/*
 * Exercises the shop home screen from a guest's side. It covers the splash screen routing to the
 * shop, the config lists the shop stores in ConfigPrefs, and the three login methods offered in
 * the login dialog. Each test starts a stub server and points the shop API at it; no guest token
 * is set, so the home screen shows the login dialog, which helpers find among Robolectric's shown
 * dialogs. The app-account, Google and phone-code paths are each followed until GuestPrefs records
 * a session. The phone path also covers the resend countdown and a failed first code request.
 */
package id.te.bisabayar.activity.tokoonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chaos.view.PinView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.data.CustomerPrefs;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.SplashActivity;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

/** Shop home: the config lists, and the three guest logins (app account, Google, phone code). */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ApiUrls.getInstance().setBaseUrl(server.base() + "/shop");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the shop without a guest session and returns the login dialog's method buttons. */
    private LinearLayout openLoginDialog(HomeTokoOnlineActivity[] holder) {
        // The activity is handed back through the one-element array, since the return value is
        // already the button container. Waiting for the account type as well as the dialog ensures
        // the config has been stored first.
        holder[0] = Robolectric.buildActivity(HomeTokoOnlineActivity.class).setup().get();
        TestSupport.waitUntil(() -> ConfigPrefs.getInstance().getAccountType().length() > 0 && loginMethods() != null);
        return loginMethods();
    }

    /**
     * Scans every dialog shown so far and keeps the last one that is still showing and has the
     * login container. A second call in the same test therefore returns the newer dialog's
     * buttons, and the result is null while no such dialog is up.
     */
    private static LinearLayout loginMethods() {
        LinearLayout found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            LinearLayout methods = dialog.findViewById(R.id.container_login_method);
            if (methods != null && dialog.isShowing()) found = methods;
        }
        return found;
    }

    /**
     * Matches on a substring of the button text and fails the test when no button contains the
     * label; every child of the container is cast to Button.
     */
    private static Button method(LinearLayout buttons, String label) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().contains(label)) return b;
        }
        throw new AssertionError("no login button " + label);
    }

    @Test
    public void appStartOpensTheShopWhichStoresItsConfigAndOffersTheLoginMethods() throws Exception {
        // From the app's start: the config route names the shop as start page and gives its address.
        server.pageStartup = "ecommerce";
        // The shop base is cleared, so the address the home screen uses has to come from the
        // config route the splash screen calls.
        ApiUrls.getInstance().setBaseUrl("");
        // Location and storage permissions are granted before the splash screen is built, so it
        // has them when it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The intent is written into an array because the lambda can only capture effectively
        // final locals; the wait ends once the splash screen has started its next activity.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeTokoOnlineActivity.class.getName(), next[0].getComponent().getClassName());

        // The home screen is built from the splash screen's own intent, so it starts the way the
        // splash screen launched it.
        Robolectric.buildActivity(HomeTokoOnlineActivity.class, next[0]).setup();
        TestSupport.waitUntil(() -> ConfigPrefs.getInstance().getAccountType().length() > 0
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.container_login_method) != null);
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.container_login_method);

        ConfigPrefs config = ConfigPrefs.getInstance();
        // These values come from the server's config reply: two categories, "Harga Terendah" as
        // the second sort option, ten items per page, and the first courier and payment entries.
        assertEquals(2, new JSONArray(config.getCategory()).length());
        assertEquals("Harga Terendah", new JSONArray(config.getSort()).getString(1));
        assertEquals(10, config.getPerPage());
        assertEquals("jne", new JSONArray(config.getCourier()).getJSONObject(0).getString("code"));
        assertEquals("saldo", new JSONArray(config.getPayment()).getJSONObject(0).getString("type"));
        // One button per login method; the Google one must be visible, not just present.
        assertEquals(3, buttons.getChildCount());
        assertTrue(method(buttons, "Google").isShown());
    }

    @Test
    public void appAccountLoginCopiesTheSessionOrAsksForLogin() {
        HomeTokoOnlineActivity[] home = new HomeTokoOnlineActivity[1];
        // Without an app session in CustomerPrefs, the app-account button sends the guest to
        // AuthActivity and asks it to finish only after a successful login.
        method(openLoginDialog(home), "Login ").performClick();
        Intent auth = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getBooleanExtra("finish_only_when_success", false));

        // Filling CustomerPrefs with a username, a name and a token the server issued for that
        // member gives the app an existing session to copy.
        CustomerPrefs customer = CustomerPrefs.getInstance();
        customer.putString("username", "081234567890");
        customer.putString("nama", "Demo Agen");
        customer.putString("token", server.state().newToken(server.state().member("081234567890")));
        // This opens a second login dialog on a new home screen. This time the session is copied
        // into GuestPrefs as "app" with the username as id, and the home screen restarts itself
        // and finishes.
        method(openLoginDialog(home), "Login ").performClick();
        assertEquals("app", GuestPrefs.getInstance().getUsing());
        assertEquals("081234567890", GuestPrefs.getInstance().getId());
        assertEquals(HomeTokoOnlineActivity.class.getName(), shadowOf(home[0]).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home[0].isFinishing());
    }

    @Test
    public void googleLoginStoresTheShopToken() throws Exception {
        HomeTokoOnlineActivity[] home = new HomeTokoOnlineActivity[1];
        method(openLoginDialog(home), "Google").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(home[0]).getNextStartedActivityForResult();
        // The Google button starts sign-in for a result with request code 2, which the result
        // delivered below must match.
        assertEquals(2, signIn.requestCode);

        // The sign-in result stands in for Google's account chooser.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-777\",\"email\":\"budi@gmail.com\",\"displayName\":\"Budi\","
                + "\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // The account and the status go under the extra keys the sign-in library reads from a
        // result intent. The account's expiry is set one hour past the current time in seconds, so
        // it is not expired.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // After the result is delivered, the guest's stored shop token is one the server maps to
        // the account id "g-777", while GuestPrefs keeps the email as the guest's id.
        shadowOf(home[0]).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        TestSupport.waitUntil(() -> GuestPrefs.getInstance().isLoggedIn());
        assertEquals("google", GuestPrefs.getInstance().getUsing());
        assertEquals("budi@gmail.com", GuestPrefs.getInstance().getId());
        assertEquals("g-777", server.state().shopTokens.get(GuestPrefs.getInstance().getToken()));
    }

    @Test
    public void phoneLoginChecksTheCodeAndCountsDownTheResend() {
        HomeTokoOnlineActivity[] home = new HomeTokoOnlineActivity[1];
        method(openLoginDialog(home), "Nomor HP").performClick();
        // The phone button opens an input dialog; confirming it starts the verification screen
        // with the entered number as the "phone" extra.
        MaterialDialog phoneDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        phoneDialog.getInputEditText().setText("081111222333");
        phoneDialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent verify = shadowOf(home[0]).getNextStartedActivity();
        assertEquals("081111222333", verify.getStringExtra("phone"));

        GuestVerificationByPhoneActivity screen = Robolectric.buildActivity(GuestVerificationByPhoneActivity.class, verify).setup().get();
        // The screen requests a code as it opens. The server records the code under the number,
        // which is how the test reads it.
        TestSupport.waitUntil(() -> server.state().shopCodes.containsKey("081111222333"));
        Button resend = screen.findViewById(R.id.kirim_ulang_kode);
        // The countdown starts at one minute and is shown as minutes and seconds after two spaces,
        // so just after sending it reads 01:00 or 00:5x. The button stays disabled while it runs.
        TestSupport.waitUntil(() -> resend.getText().toString().startsWith("Kirim Ulang Kode  00:5") || resend.getText().toString().startsWith("Kirim Ulang Kode  01:00"));
        assertFalse(resend.isEnabled());

        // A wrong code is refused: no session.
        String code = server.state().shopCodes.get("081111222333");
        PinView pin = screen.findViewById(R.id.kode_verifikasi);
        // Whichever of the two six-digit strings differs from the real code is entered, so the
        // entered code is always wrong.
        pin.setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.verifikasi).performClick();
        // Real time passes with the looper idled, so the server's reply to the wrong code is
        // handled before the checks.
        idle(Duration.ofSeconds(2));
        assertFalse(GuestPrefs.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());

        // After the countdown the resend button works again and sends a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("Kirim Ulang Kode", resend.getText().toString());
        // Clearing the stored codes lets the wait below tell a newly sent code apart from the
        // first one.
        server.state().shopCodes.clear();
        resend.performClick();
        TestSupport.waitUntil(() -> server.state().shopCodes.containsKey("081111222333") && !resend.isEnabled());

        pin.setText(server.state().shopCodes.get("081111222333"));
        screen.findViewById(R.id.verifikasi).performClick();
        TestSupport.waitUntil(() -> GuestPrefs.getInstance().isLoggedIn());
        assertEquals("phone", GuestPrefs.getInstance().getUsing());
        // For a phone login the number itself is saved as the guest's name.
        assertEquals("081111222333", GuestPrefs.getInstance().getName());
        Dialog info = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) info).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the info dialog is what finishes the screen.
        TestSupport.waitUntil(screen::isFinishing);
    }

    @Test
    public void aFailedFirstCodeRequestCanBeSentAgain() {
        // With the server down, the first code request fails and an error dialog appears. The
        // countdown never starts, so the resend button stays enabled.
        server.down = true;
        GuestVerificationByPhoneActivity screen = Robolectric.buildActivity(GuestVerificationByPhoneActivity.class,
                new Intent().putExtra("phone", "081111222333")).setup().get();
        TestSupport.waitUntil(() -> ShopTestData.dialogText().contains("Tidak dapat terhubung ke server"));
        server.down = false;
        Button resend = screen.findViewById(R.id.kirim_ulang_kode);
        assertTrue(resend.isEnabled());
        resend.performClick();
        TestSupport.waitUntil(() -> server.state().shopCodes.containsKey("081111222333") && !resend.isEnabled());
    }

    /**
     * Unlike idleFor, this lets real time pass in 20 ms steps and idles the main looper at each
     * step, so callbacks posted from network threads get run. An interrupt is recorded on the
     * thread, and the loop still runs until the time is up.
     */
    private static void idle(Duration d) {
        long end = System.currentTimeMillis() + d.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
