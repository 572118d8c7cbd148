/*
 * Checks that TransactionWorker looks up the purchases the app stores as pending and writes the
 * server's final status and serial into AppDatabase. It also checks that both transactions count
 * as unread, that the report tab of HomeActivity gets a badge and that two notifications are
 * posted. pendingPurchase makes each purchase on the StubServer state and copies it into the
 * database. The worker runs directly with params, which ChatWorkerTest reuses. setUp and tearDown
 * start and stop the server around each test and log a member in.
 */
package id.te.bisabayar.worker;

import static id.te.bisabayar.activity.HomeActivityTest.logIn;
import static id.te.bisabayar.activity.HomeActivityTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import app.data.ApiEndpoints;
import app.data.AppDatabase;
import app.data.StatsStore;
import id.te.bisabayar.activity.HomeActivity;
import id.te.bisabayar.activity.HomeActivityTest;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TransactionWorkerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        HomeActivityTest.initWorkManager();
        logIn("081234567890", "secret", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What WorkManager hands a worker, with every job run at once on the calling thread. */
    static WorkerParameters params() {
        // A default Configuration is built only to supply its worker factory.
        Configuration config = new Configuration.Builder().build();
        // Both the background executor and the task executor are Runnable::run, so work the worker
        // hands off runs on the calling thread before doWork returns. Input data is empty, there
        // are no tags, the run attempt count is 0, and no progress or foreground updater is given.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run), config.getWorkerFactory(), null, null);
    }

    /** A purchase the server still holds as pending, stored in the app's history as the buy screens do. */
    private State.Trx pendingPurchase(String destination) {
        // Product T5 is bought on the server state, and its id, date, product, price, destination,
        // status, saldo and message are copied into insertTransaction. This gives the worker a
        // local row that matches what the server holds. The fixed name, the categories and the
        // empty strings fill the remaining positional arguments.
        State.Trx t = server.state().buy(server.state().member("081234567890"), "T5", destination, new HashMap<>());
        AppDatabase.getInstance().insertTransaction(t.id, t.date, t.product, "Telkomsel 5.000", t.price, t.destination, t.status,
                "", t.saldo, t.msg, "pulsa-data", "", "", "", "", "pulsa");
        return t;
    }

    @Test
    public void pendingTransactionsAreCheckedAndTheirStatusUpdated() {
        HomeActivity home = openHome();
        // The assertions below expect the two destinations to end differently: the first as
        // success with a serial, the second as gagal. That outcome comes from the server state's
        // buy.
        State.Trx ok = pendingPurchase("081211112222");
        State.Trx failed = pendingPurchase("081200000000");
        Context context = RuntimeEnvironment.getApplication();

        ListenableWorker.Result result = new TransactionWorker(context, params()).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals("success", AppDatabase.getInstance().getTransactionByTrxId(ok.id).getStatus());
        assertEquals(ok.sn, AppDatabase.getInstance().getTransactionByTrxId(ok.id).getSnReff());
        assertEquals("gagal", AppDatabase.getInstance().getTransactionByTrxId(failed.id).getStatus());
        // Once nothing is pending, getPendingTransactions gives null rather than an empty list.
        assertNull(AppDatabase.getInstance().getPendingTransactions());
        // Both updated transactions count as unread, and the report badge then shows the same 2.
        assertEquals(2, StatsStore.getInstance().getUnreadTransactionCount());

        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = home.findViewById(R.id.navigationView);
        assertEquals(2, nav.getBadge(R.id.navigation_report).getNumber());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
