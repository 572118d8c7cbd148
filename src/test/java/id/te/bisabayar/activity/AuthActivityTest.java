/*
 * Exercises the login and registration screen against a StubServer, whose base URL is wired into
 * ApiEndpoints before each test. Each test builds AuthActivity and waits until the login config
 * has arrived. It then fills the register or login tab found through the fragment manager and
 * follows the result: a dialog, a picked list item or the next started intent. The dialog, list
 * and intent helpers are public static so other activity tests can reuse them. waitForDialog is
 * the one AturPinActivityTest imports.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.CustomerPrefs;
import app.data.SessionStore;
import app.home.InfoFragment;
import app.home.LoginFragment;
import app.home.RegisterFragment;
import app.share.LinkSpan;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * A fresh server per test; every test reads or alters its state, so each one starts from the
     * same data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The app must call the server's /api path for this test, so this runs before any activity
        // is built.
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AuthActivity start(Intent intent) {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // Returning only once the login info is non-empty means every test sees the stored config
        // and the tabs built from it, not an empty first layout.
        TestSupport.waitUntil(() -> AppConfig.getInstance().getLoginInfo().length() > 0);
        return activity;
    }

    private AuthActivity start() {
        return start(null);
    }

    /**
     * Returns the root view of the first attached fragment of the requested class. It fails the
     * test when none is attached, rather than returning null.
     */
    private <T extends Fragment> View tab(AuthActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static String dialogText(Dialog dialog) {
        // MaterialDialog keeps its text in its content view, while other dialogs use the platform
        // message view. A dialog with neither throws here.
        if (dialog instanceof MaterialDialog) return ((MaterialDialog) dialog).getContentView().getText().toString();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a shown dialog whose text contains the given part. */
    public static Dialog waitForDialog(String part) {
        // A one-slot array lets the polling lambda hand the matching dialog back, since a lambda
        // cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        TestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                try {
                    // The check is on containment, so a caller can pass just a word such as
                    // "berhasil" and match a longer message.
                    if (d.isShowing() && dialogText(d).contains(part)) {
                        found[0] = d;
                        return true;
                    }
                } catch (Exception ignored) {
                    // a dialog without a message view
                }
            }
            // No match yet, so waitUntil polls again; found[0] stays null if nothing ever matches.
            return false;
        });
        return found[0];
    }

    /**
     * Picks the entry at index from the currently showing AlertDialog list, as a tap would.
     */
    public static void pickItem(int index) {
        AlertDialog list = TestSupport.showing(AlertDialog.class);
        ListView items = list.getListView();
        // The item view comes from the adapter itself, so performItemClick fires the dialog's
        // listener with a real row for that position.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    public static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the shadow's queue, so once one is returned
        // it will not be seen again.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void loginInfoStoresTheConfigAndTheInfoTabListsIt() {
        // The stub's login config is expected to land in AppConfig, including the privacy URL
        // built from the server base and the reset message format.
        AuthActivity activity = start();
        assertEquals(server.base() + "/privacy", AppConfig.getInstance().getUrlPrivacy());
        assertEquals("DEMO", AppConfig.getInstance().getKodeReferalDefault());
        assertEquals("RESET.{pin}", AppConfig.getInstance().getAndroidResetFormatMsg());
        ViewPager pager = activity.findViewById(R.id.pager_auth);
        // The pager opens on page 1 rather than on the first page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView infoList = (RecyclerView) tab(activity, InfoFragment.class);
        TestSupport.waitUntil(() -> infoList.getAdapter().getItemCount() == 1);
        View register = tab(activity, RegisterFragment.class);
        // The verification-method field shows because the config carries a method list; the test
        // that removes "method" expects it hidden.
        assertEquals(View.VISIBLE, register.findViewById(R.id.layout_metode_verifikasi).getVisibility());
    }

    @Test
    public void registerCreatesTheMemberAndSendsTheVerificationBySms() {
        AuthActivity activity = start();
        View form = tab(activity, RegisterFragment.class);
        fill(form, R.id.nama, "Sari");
        fill(form, R.id.no_hp, "081311112222");
        fill(form, R.id.alamat, "Jl. Mawar 3");
        form.findViewById(R.id.metode_verifikasi).performClick();
        // Index 0 of the method list is expected to be SMS, as the next assertion checks.
        pickItem(0);
        assertEquals("SMS", ((EditText) form.findViewById(R.id.metode_verifikasi)).getText().toString());
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.daftar).performClick();

        // The success dialog carries the verification code in its input field. The code must be
        // six characters and is used to build the expected message.
        MaterialDialog done = (MaterialDialog) waitForDialog("berhasil");
        // The member is looked up by phone number in the server state, which shows registration
        // actually reached the server.
        State.Member member = server.state().member("081311112222");
        assertNotNull(member);
        String code = done.getInputEditText().getText().toString();
        assertEquals(6, code.length());
        done.getActionButton(DialogAction.POSITIVE).performClick();

        Intent sms = nextStarted(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:081200000001", sms.getDataString());
        // The body is REG, name, address, referral code and code joined by dots. The referral is
        // DEMO here because the field was left empty and DEMO is the configured default.
        assertEquals("REG.Sari.Jl. Mawar 3.DEMO." + code, sms.getStringExtra("sms_body"));
        // After a successful registration the form is cleared and the pager stays on page 1.
        assertEquals("", ((EditText) form.findViewById(R.id.nama)).getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_auth)).getCurrentItem());
    }

    @Test
    public void registerByWhatsappOpensTheMethodsLink() {
        AuthActivity activity = start();
        View form = tab(activity, RegisterFragment.class);
        fill(form, R.id.nama, "Tono");
        fill(form, R.id.no_hp, "081322223333");
        fill(form, R.id.alamat, "Jl. Kenanga");
        // An explicit referral code replaces the DEMO default in the message.
        fill(form, R.id.kode_referal, "BUDI");
        form.findViewById(R.id.metode_verifikasi).performClick();
        pickItem(1);
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.daftar).performClick();
        MaterialDialog done = (MaterialDialog) waitForDialog("berhasil");
        String code = done.getInputEditText().getText().toString();
        done.getActionButton(DialogAction.POSITIVE).performClick();
        Intent link = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The message goes in the wa.me text query, so the space in the address is encoded as a
        // plus sign.
        assertEquals("https://wa.me/6281200000001?text=REG.Tono.Jl.+Kenanga.BUDI." + code, link.getDataString());
        // The referral code must be resolved to a member on the server and recorded as the new
        // member's upline.
        assertEquals("085712345678", server.state().member("081322223333").upline);
    }

    @Test
    public void registerWithoutMethodsLetsTheUserPickSmsOrWhatsapp() {
        // Removing "method" from the stub's login config before start hides the method field. The
        // choice then moves to a list shown after the success dialog.
        server.state().config_login.remove("method");
        AuthActivity activity = start();
        View form = tab(activity, RegisterFragment.class);
        assertEquals(View.GONE, form.findViewById(R.id.layout_metode_verifikasi).getVisibility());
        fill(form, R.id.nama, "Wati");
        fill(form, R.id.no_hp, "081344445555");
        fill(form, R.id.alamat, "Jl. Melati");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.daftar).performClick();
        MaterialDialog done = (MaterialDialog) waitForDialog("berhasil");
        String code = done.getInputEditText().getText().toString();
        done.getActionButton(DialogAction.POSITIVE).performClick();
        // Index 1 in that list leads to a WhatsApp link, matching index 1 of the method picker in
        // the earlier test.
        pickItem(1);
        Intent wa = nextStarted(activity);
        assertEquals("https://wa.me/6281200000001?text=REG.Wati.Jl.+Melati.DEMO." + code, wa.getDataString());
    }

    @Test
    public void registerRefusesAnEmptyRequiredField() {
        AuthActivity activity = start();
        View form = tab(activity, RegisterFragment.class);
        fill(form, R.id.nama, "Sari");
        // Only the name is filled, so registering must stop with the required-field dialog.
        form.findViewById(R.id.daftar).performClick();
        waitForDialog("Silakan isi data wajib terlebih dahulu");
        // No member keyed by the entered name may exist, which shows nothing was sent for
        // registration.
        assertNull(server.state().member("Sari"));
    }

    @Test
    public void loginStoresTheAccountOpensHomeAndIsRememberedNextTime() {
        AuthActivity activity = start();
        View form = tab(activity, LoginFragment.class);
        fill(form, R.id.username, "081234567890");
        fill(form, R.id.password, "secret");
        ((CheckBox) form.findViewById(R.id.ingat_saya)).setChecked(true);
        form.findViewById(R.id.login_email).performClick();

        // HomeActivity must start, the account details from the server must be stored in
        // CustomerPrefs, and the login screen must finish.
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        CustomerPrefs prefs = CustomerPrefs.getInstance();
        assertTrue(prefs.isLoggedIn());
        assertEquals("Demo Agen", prefs.getName());
        assertEquals("M1001", prefs.getMemberId());
        assertEquals(500000, prefs.getSaldo(), 0.001);
        assertTrue(activity.isFinishing());

        // the session ends but the login is remembered: the form is prefilled and logs in as it is
        prefs.putString("token", "");
        AuthActivity again = start();
        View form2 = tab(again, LoginFragment.class);
        assertEquals("081234567890", ((EditText) form2.findViewById(R.id.username)).getText().toString());
        // The remembered password is shown as six asterisks, and logging in with that masked text
        // must still succeed.
        assertEquals("******", ((EditText) form2.findViewById(R.id.password)).getText().toString());
        form2.findViewById(R.id.login_email).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersError() {
        AuthActivity activity = start();
        View form = tab(activity, LoginFragment.class);
        fill(form, R.id.username, "081234567890");
        fill(form, R.id.password, "salah");
        form.findViewById(R.id.login_email).performClick();
        waitForDialog("Nomor HP atau password salah");
        assertFalse(CustomerPrefs.getInstance().isLoggedIn());
        // A failed login must start nothing; the queue of started activities stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginOnlyFinishesWhenTheCallerAsksForIt() {
        // With finish_only_when_success set, the belanja view is hidden. A successful login only
        // finishes the screen instead of opening HomeActivity.
        AuthActivity activity = start(new Intent().putExtra("finish_only_when_success", true));
        assertEquals(View.GONE, activity.findViewById(R.id.belanja).getVisibility());
        View form = tab(activity, LoginFragment.class);
        // The demo-account button fills both fields with "demo".
        form.findViewById(R.id.akun_demo).performClick();
        assertEquals("demo", ((EditText) form.findViewById(R.id.username)).getText().toString());
        assertEquals("demo", ((EditText) form.findViewById(R.id.password)).getText().toString());
        form.findViewById(R.id.login_email).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertTrue(CustomerPrefs.getInstance().isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetMessageWithThePin() {
        AuthActivity activity = start();
        View form = tab(activity, LoginFragment.class);
        form.findViewById(R.id.lupa_password).performClick();
        // The first dialog is confirmed before a PIN is typed, so the PIN prompt must appear
        // instead of a message being sent.
        MaterialDialog pinDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        pinDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForDialog("Masukkan pin anda");

        ((EditText) pinDialog.getCustomView().findViewById(R.id.pin)).setText("123456");
        pinDialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Picking index 0 is expected to send by SMS to the same number used for registration.
        pickItem(0);
        Intent sms = nextStarted(activity);
        assertEquals("smsto:081200000001", sms.getDataString());
        // The configured format RESET.{pin} has its placeholder replaced by the typed PIN, giving
        // RESET.123456.
        assertEquals("RESET.123456", sms.getStringExtra("sms_body"));
    }

    @Test
    public void theTermsLinkOpensThePrivacyPage() {
        AuthActivity activity = start();
        TextView terms = tab(activity, LoginFragment.class).findViewById(R.id.kata_perjanjian);
        Spanned text = (Spanned) terms.getText();
        // The terms text must carry exactly one LinkSpan. Clicking it directly opens the privacy
        // URL from the login config in a browser intent.
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(terms);
        Intent page = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.base() + "/privacy", page.getDataString());
    }
}
