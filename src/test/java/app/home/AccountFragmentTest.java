/*
 * Tests the account tab inside HomeActivity against a StubServer serving the agent API. setUp
 * points ApiEndpoints at the server, prepares WorkManager for tests and logs the member in before
 * each test. openAccount opens home, switches the bottom navigation to the account item and waits
 * until AccountFragment fills the container. The first test edits the member on the server and
 * checks the refreshed, formatted values. The second checks the settings rows and what logout
 * removes and keeps.
 */
package app.home;

import static id.te.bisabayar.activity.AuthActivityTest.nextStarted;
import static id.te.bisabayar.activity.HomeActivityTest.logIn;
import static id.te.bisabayar.activity.HomeActivityTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;
import app.share.ShareHelper;
import id.te.bisabayar.activity.AturPinActivity;
import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.GantiPasswordActivity;
import id.te.bisabayar.activity.HomeActivity;
import id.te.bisabayar.activity.HomeActivityTest;
import id.te.bisabayar.activity.KodeQrSayaActivity;
import id.te.bisabayar.activity.PenyimpananActivity;
import id.te.bisabayar.activity.SidikJariActivity;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        HomeActivityTest.initWorkManager();
        // The logout test below expects remember-me to be on, with the saved password kept.
        logIn("081234567890", "secret", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity openAccount() {
        HomeActivity home = openHome();
        ((BottomNavigationView) home.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_account);
        // The fragment swap is asynchronous, so the test waits until the container holds
        // AccountFragment.
        TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountFragment);
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountIsRefreshedCountsShownAsCountsAndAmountsAsRupiah() {
        // The member is changed on the server before the tab opens, so the shown name and balance
        // can only come from a fresh fetch.
        State.Member member = server.state().member("081234567890");
        member.name = "Demo Agen Baru";
        member.balance = 600000;
        List<Intent> saldoNews = new ArrayList<>();
        // Collects only notif-baru broadcasts carrying the new-balance flag, so other
        // notifications do not affect the count.
        LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("notif-extra-new-saldo", false)) saldoNews.add(intent);
            }
        }, new IntentFilter("notif-baru"));

        HomeActivity home = openAccount();
        TestSupport.waitUntil(() -> text(home, R.id.name).equals("Demo Agen Baru"));
        assertEquals("M1001", text(home, R.id.id_member));
        // 600000 is shown with the Rp prefix and dots as thousands separators.
        assertEquals("Rp 600.000", text(home, R.id.saldo));
        // Exactly one new-balance broadcast is sent by the refresh.
        assertEquals(1, saldoNews.size());

        JsonObject account = server.state().account(member);
        ShareHelper format = new ShareHelper(home);
        // Counts are formatted with formatNumber alone, while amounts also get the Rp prefix.
        // total_agen is compared unformatted.
        assertEquals(format.formatNumber(account.get("jumlah_topup").getAsString()), text(home, R.id.jumlah_topup));
        assertEquals("Rp " + format.formatNumber(account.get("omset_topup").getAsString()), text(home, R.id.omset_topup));
        assertEquals(format.formatNumber(account.get("jumlah_kirim_saldo").getAsString()), text(home, R.id.jumlah_kirim_saldo));
        assertEquals("Rp " + format.formatNumber(account.get("omset_kirim_saldo").getAsString()), text(home, R.id.omset_kirim_saldo));
        assertEquals(format.formatNumber(account.get("jumlah_terima_saldo").getAsString()), text(home, R.id.jumlah_terima_saldo));
        assertEquals("Rp " + format.formatNumber(account.get("omset_terima_saldo").getAsString()), text(home, R.id.omset_terima_saldo));
        assertEquals(account.get("total_agen").getAsString(), text(home, R.id.total_agen));
    }

    @Test
    public void theRowsOpenTheSettingsAndLogoutKeepsOnlyTheRememberedLogin() throws Exception {
        HomeActivity home = openAccount();
        int[] rows = {R.id.v_atur_pin, R.id.v_ganti_password, R.id.v_atur_qrcode, R.id.v_penyimpanan, R.id.v_sidik_jari};
        Class<?>[] screens = {AturPinActivity.class, GantiPasswordActivity.class, KodeQrSayaActivity.class, PenyimpananActivity.class, SidikJariActivity.class};
        // rows and screens are parallel arrays: each row must start the screen at the same index.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }

        // The token is read before logout so the test can check the server dropped it.
        String token = CustomerPrefs.getInstance().getToken();
        home.findViewById(R.id.logout).performClick();
        assertEquals(AuthActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(server.state().tokens.containsKey(token));
        CustomerPrefs prefs = CustomerPrefs.getInstance();
        assertFalse(prefs.isLoggedIn());
        // Logout clears the name but keeps the username, remember-me, the stored hash of
        // number#password and the password length: 6 for secret.
        assertEquals("", prefs.getName());
        assertEquals("081234567890", prefs.getUsername());
        assertTrue(prefs.isRememberMe());
        assertEquals(State.md5("081234567890#secret"), prefs.getSavedPassword());
        assertEquals(6, prefs.getPasswordLength());
        // Both unique background works must end up CANCELLED by logout. get(0) reads the first
        // WorkInfo for each name.
        for (String name : new String[]{"chat-worker-request", "transaction-status-worker"}) {
            WorkInfo info = WorkManager.getInstance(home).getWorkInfosForUniqueWork(name).get().get(0);
            assertEquals(WorkInfo.State.CANCELLED, info.getState());
        }
    }
}
