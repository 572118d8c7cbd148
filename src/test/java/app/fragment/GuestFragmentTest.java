/*
 * Tests GuestFragment, the shop's account tab, with a signed-in guest written straight into
 * GuestPrefs instead of logging in through the server. It checks the shown guest data, the address
 * book and description-template rows, and logout. After logout it opens the shop home it starts
 * and expects the login-method dialog. setUp points ApiUrls at a StubServer, so the shop home has
 * a server to call.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.ApiUrls;
import app.prefs.GuestPrefs;
import id.te.bisabayar.activity.tokoonline.DaftarAlamatActivity;
import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;
import id.te.bisabayar.activity.tokoonline.TemplateDeskripsiBarangLelangActivity;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuestFragmentTest {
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

    @Test
    public void accountTabShowsTheGuestOpensAddressesAndTemplateAndLogsOut() {
        // GuestPrefs is a shared singleton, so the values set here are what the fragment reads
        // when its view is created.
        GuestPrefs guest = GuestPrefs.getInstance();
        guest.setToken("sesi-123");
        guest.setId("0812345678");
        guest.setName("Sari");
        guest.setUsing("phone");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GuestFragment fragment = new GuestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        assertEquals("Sari", ((TextView) view.findViewById(R.id.guest_name)).getText().toString());
        assertEquals("0812345678", ((TextView) view.findViewById(R.id.guest_id)).getText().toString());
        // The stored method phone is shown capitalised as Phone.
        assertEquals("Phone", ((TextView) view.findViewById(R.id.guest_method)).getText().toString());

        view.findViewById(R.id.v_address_book).performClick();
        Intent book = shadowOf(host).getNextStartedActivity();
        assertEquals(DaftarAlamatActivity.class.getName(), book.getComponent().getClassName());
        // The default is true, so this assertion passes only if the extra is present and
        // explicitly false.
        assertFalse(book.getBooleanExtra("pilih_alamat", true));

        view.findViewById(R.id.v_template_deskripsi_lelang).performClick();
        assertEquals(TemplateDeskripsiBarangLelangActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Logout must clear the guest session, finish the host and start the shop home, checked in
        // that order below.
        view.findViewById(R.id.logout).performClick();
        assertFalse(guest.isLoggedIn());
        assertTrue(host.isFinishing());
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeTokoOnlineActivity.class.getName(), home.getComponent().getClassName());
        // the shop home, signed out, asks for the login method again
        Robolectric.buildActivity(HomeTokoOnlineActivity.class, home).setup();
        // The login dialog appears asynchronously, so the test waits until the latest dialog is
        // the one holding container_login_method.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.container_login_method) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
