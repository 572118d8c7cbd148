/*
 * Tests the home screen against the stub server after logging in through the auth screen. Three
 * public static helpers are shared with other test classes. initWorkManager installs a WorkManager
 * that records work but never runs it. logIn fills the login tab and checks that HomeActivity
 * starts next; other classes that call it must set the API base URL first. openHome waits until
 * the config sync has filled the menu and hidden the loading view. The tests cover the balance,
 * menus, banners and feature launches, the two periodic works, the help tab and back navigation,
 * and keeping a single tab fragment after recreation.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.AuthActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.data.CustomerPrefs;
import app.home.HelpFragment;
import app.home.HomeFragment;
import app.home.LoginFragment;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        initWorkManager();
    }

    /**
     * Robolectric doesn't start the manifest's InitializationProvider, so WorkManager is set up here;
     * it records the works but runs none (the tests run the workers themselves).
     */
    public static void initWorkManager() {
        // The executor drops every command, so enqueued work is stored but its workers never
        // execute.
        Configuration config = new Configuration.Builder().setExecutor(command -> { }).build();
        // WorkManager.getInstance then returns this instance, so the works the app schedules can
        // be looked up by name.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on the login tab, as the app does after its start; remember-me as given. */
    public static void logIn(String user, String password, boolean remember) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Waits until AppConfig holds non-empty login info before the form is touched.
        TestSupport.waitUntil(() -> AppConfig.getInstance().getLoginInfo().length() > 0);
        // Finds the LoginFragment among the attached fragments, then fills and submits its form.
        for (Fragment f : auth.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                View form = f.getView();
                ((EditText) form.findViewById(R.id.username)).setText(user);
                ((EditText) form.findViewById(R.id.password)).setText(password);
                ((android.widget.CheckBox) form.findViewById(R.id.ingat_saya)).setChecked(remember);
                form.findViewById(R.id.login_email).performClick();
            }
        }
        // Fails unless the next activity started by the auth screen is HomeActivity; nextStarted
        // comes from AuthActivityTest.
        assertEquals(HomeActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
    }

    /** Opens the home screen and waits until its config sync has rebuilt the menus. */
    public static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Ends only when AppConfig has a non-empty menu and the loading_config view is GONE.
        TestSupport.waitUntil(() -> AppConfig.getInstance().getMenu().length() > 0
                && home.findViewById(R.id.loading_config).getVisibility() == View.GONE);
        return home;
    }

    @Test
    public void homeShowsTheBalanceSyncsTheConfigAndOpensFeatures() {
        logIn("081234567890", "secret", false);
        HomeActivity home = openHome();
        assertTrue(((BottomNavigationView) home.findViewById(R.id.navigationView)).getMenu().findItem(R.id.navigation_home).isChecked());
        // The balance is shown with an Rp prefix and a dot as the thousands separator.
        assertEquals("Rp 500.000", ((TextView) home.findViewById(R.id.saldo)).getText().toString());
        assertEquals("120", ((TextView) home.findViewById(R.id.points)).getText().toString());
        assertEquals("Selamat datang! Transaksi pulsa dan tagihan dilayani 24 jam.", ((TextView) home.findViewById(R.id.running_text)).getText().toString());
        // After the sync, AppConfig holds the complaint template with its placeholders and a
        // printer width of 32 characters per line.
        assertEquals("KOMPLAIN.{trx_id}.{destination}.{trx_date}.{input_user}", AppConfig.getInstance().getKomplain());
        assertEquals(32, AppConfig.getInstance().getPrinterNbrCharactersPerLine());
        RecyclerView grid = home.findViewById(R.id.rv_menu);
        // the seven "primary" tiles, the three other transaction tiles and the "more" tile
        assertEquals(11, grid.getAdapter().getItemCount());
        // The administration menu holds four entries, and the third one opens MutasiSaldoActivity
        // further down.
        assertEquals(4, ((LinearLayout) home.findViewById(R.id.menu_administrasi)).getChildCount());
        ViewPager banners = home.findViewById(R.id.pager_banner);
        // Only one banner is given to the pager.
        assertEquals(1, banners.getAdapter().getCount());

        // refresh posts saldo and shows what the server holds now
        server.state().member("081234567890").balance = 750000;
        home.findViewById(R.id.refresh_saldo).performClick();
        TestSupport.waitUntil(() -> ((TextView) home.findViewById(R.id.saldo)).getText().toString().equals("Rp 750.000"));
        // The new balance is kept in CustomerPrefs as well as shown on screen.
        assertEquals(750000, CustomerPrefs.getInstance().getSaldo(), 0.001);

        // a tile opens its feature
        TestSupport.waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Tile 1 starts PulsaDataActivity with the label Paket Data and the category data.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_icon).performClick();
        Intent pulsa = nextStarted(home);
        assertEquals(PulsaDataActivity.class.getName(), pulsa.getComponent().getClassName());
        assertEquals("Paket Data", pulsa.getStringExtra("label"));
        assertEquals("data", pulsa.getStringExtra("category"));
        ((LinearLayout) home.findViewById(R.id.menu_administrasi)).getChildAt(2).performClick();
        assertEquals(MutasiSaldoActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // a banner opens its promo
        TestSupport.waitUntil(() -> banners.getChildCount() == 1);
        banners.getChildAt(0).performClick();
        Intent promo = nextStarted(home);
        assertEquals(DetailPromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("Promo data", promo.getStringExtra("title"));
        // The banner's link is the server's own base plus /promo/1, and it is passed on with the
        // title and button label.
        assertEquals(server.base() + "/promo/1", promo.getStringExtra("click_url"));
        assertEquals("Lihat promo", promo.getStringExtra("button_title"));
    }

    @Test
    public void theSyncSchedulesTheTwoPeriodicWorks() throws Exception {
        logIn("081234567890", "secret", false);
        HomeActivity home = openHome();
        WorkManager works = WorkManager.getInstance(home);
        // Each unique work name must have exactly one entry, and that entry must not be finished;
        // the dropping executor never runs it.
        for (String name : new String[]{"chat-worker-request", "transaction-status-worker"}) {
            List<WorkInfo> infos = works.getWorkInfosForUniqueWork(name).get();
            assertEquals(name, 1, infos.size());
            assertFalse(name, infos.get(0).getState().isFinished());
        }
    }

    @Test
    public void helpListsTheDashboardInfo() {
        logIn("081234567890", "secret", false);
        HomeActivity home = openHome();
        ((BottomNavigationView) home.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_help);
        // Selecting the help item swaps the container's fragment, and the wait polls for it
        // because the switch is not immediate.
        TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);
        RecyclerView list = home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.rv);
        // The help list shows two entries.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // back from another tab goes to the home tab
        home.onBackPressed();
        TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // The activity stays open, so the back press was used only for the tab switch.
        assertFalse(home.isFinishing());
    }

    /** The fragments the container holds. */
    private static long shown(HomeActivity home) {
        // Counts the fragments attached under the container's id; more than one means a restored
        // fragment was left next to a new one.
        return home.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count();
    }

    @Test
    public void aRecreatedHomeHoldsOnlyTheTabThatWasShown() {
        logIn("081234567890", "secret", false);
        // The controller is kept so that the same activity can be recreated, as on a configuration
        // change.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_help);
        TestSupport.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);

        // recreate saves state and restores it into a new instance, and the help tab must come
        // back as the container's fragment.
        HomeActivity home = controller.recreate().get();
        TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);
        // Exactly one fragment means the restored tab was not joined by a newly added home
        // fragment.
        assertEquals(1, shown(home));
        home.onBackPressed();
        TestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Going back replaces the fragment rather than adding one, leaving a single fragment in
        // the container.
        assertEquals(1, shown(home));
    }
}
