/*
 * Checks that one direct ChatWorker run pulls a new chat message from the StubServer into
 * AppDatabase and raises the unread count for "cs". It also checks that the run badges the inbox
 * tab of the open HomeActivity and posts a notification, and that a second run stores nothing
 * more. setUp starts the server before each test, points ApiEndpoints at its /api path, sets up
 * WorkManager and logs a member in; tearDown stops the server.
 */
package id.te.bisabayar.worker;

import static id.te.bisabayar.activity.HomeActivityTest.logIn;
import static id.te.bisabayar.activity.HomeActivityTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.ListenableWorker;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.ApiEndpoints;
import app.data.AppDatabase;
import app.data.StatsStore;
import id.te.bisabayar.activity.HomeActivity;
import id.te.bisabayar.activity.HomeActivityTest;
import id.te.duniapulsaku.R;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChatWorkerTest {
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

    @Test
    public void newChatMessagesAreFetchedStoredAndCounted() throws Exception {
        // The server's state is shared with its request threads, so it is changed only while
        // holding its lock. Clearing chats first makes the message added below the only one.
        synchronized (server.state()) {
            server.state().chats.clear();
        }
        HomeActivity home = openHome();
        // waitUntil with a condition that holds at once only idles the main looper for one 100 ms
        // turn. Together with the sleep, this lets work started by the home screen run before the
        // message is added.
        Thread.sleep(500);
        TestSupport.waitUntil(() -> true);
        synchronized (server.state()) {
            server.state().say(server.state().member("081234567890"), "cs", "Selamat datang!");
        }
        Context context = RuntimeEnvironment.getApplication();

        // doWork is called directly on the test thread, with parameters from
        // TransactionWorkerTest.params, instead of being scheduled through WorkManager.
        ListenableWorker.Result result = new ChatWorker(context, TransactionWorkerTest.params()).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals(1, AppDatabase.getInstance().countChatMessages());
        assertEquals(1, StatsStore.getInstance().getUnreadCount("cs"));

        // The badge is read only after idling the main looper, which runs anything the worker
        // posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = home.findViewById(R.id.navigationView);
        assertEquals(1, nav.getBadge(R.id.navigation_inbox).getNumber());
        assertTrue(nav.getBadge(R.id.navigation_inbox).isVisible());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted carries the title for one new message. "android.title" is
        // the key behind Notification.EXTRA_TITLE.
        assertEquals("1 Pesan Baru", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // nothing new on the next run
        new ChatWorker(context, TransactionWorkerTest.params()).doWork();
        assertEquals(1, AppDatabase.getInstance().countChatMessages());
    }
}
