/*
 * Drives ChatTabsFragment inside a bare Robolectric activity against a stub server that is started
 * afresh for each test, with a member logged in before any screen opens. Helpers reach into the
 * view tree for three things: the unread badge on a tab, the RecyclerView of the ChatFragment
 * child at a tab position, and the chat rows stored locally under a conversation key such as trx
 * or cs. The tests cover tab titles and badges, sending a message and storing the operator reply,
 * refusing an empty message, the background poll, paging in older rows and copying one, and a poll
 * reply that lands after pause.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.data.AppDatabase;
import app.data.StatsStore;
import app.model.ChatItem;
import id.te.bisabayar.activity.MemberSession;
import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChatTabsFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, so each test seeds and inspects a fresh server
     * state.
     */
    private StubServer server;
    /**
     * The session of the logged-in member; its username is the sender carried by the member's own
     * messages.
     */
    private State.Member member;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The login happens before any fragment exists because the chat pages send and poll as
        // this member.
        member = MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Hosts a new ChatTabsFragment in the content frame. commitNow builds its views synchronously,
     * and idling the main looper runs posted work such as tab setup before the caller inspects the
     * tree.
     */
    private ChatTabsFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatTabsFragment tabs = new ChatTabsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    /**
     * Every tab has a custom view, and the badge is the num_notif TextView inside it; a position
     * with no tab fails with a NullPointerException.
     */
    private TextView badge(ChatTabsFragment tabs, int position) {
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
        return tabLayout.getTabAt(position).getCustomView().findViewById(R.id.num_notif);
    }

    private RecyclerView list(ChatTabsFragment tabs, int position) {
        // Assumes the child fragment manager lists one ChatFragment per tab in tab order, so
        // position 0 is the trx chat and position 1 is the cs chat.
        ChatFragment chat = (ChatFragment) tabs.getChildFragmentManager().getFragments().get(position);
        return chat.getView().findViewById(R.id.rv);
    }

    /**
     * Reads up to 1000 stored messages of one conversation. A null result from the database
     * becomes an empty list, so callers can compare sizes directly.
     */
    private ArrayList<ChatItem> stored(String key) {
        ArrayList<ChatItem> rows = AppDatabase.getInstance().getChatMessages(1000, null, key);
        return rows == null ? new ArrayList<>() : rows;
    }

    @Test
    public void oneTabPerChatCategoryWithItsUnreadBadgeAndOpeningATabMarksItRead() {
        // Clearing the server chats removes the seeded welcome message, so the only unread count
        // for cs is the 3 added locally on the next line.
        server.state().chats.clear();
        StatsStore.getInstance().addChats("cs", 3);
        ChatTabsFragment tabs = open();
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
        // Two tabs are expected: Transaksi at index 0 and Customer Service at index 1.
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("Transaksi", ((TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.judul_tab)).getText().toString());
        assertEquals("Customer Service", ((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.judul_tab)).getText().toString());
        assertEquals("3", badge(tabs, 1).getText().toString());
        assertEquals(View.VISIBLE, badge(tabs, 1).getVisibility());

        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(1);
        // Selecting page 1 is enough to zero the cs unread count in StatsStore and hide the badge;
        // no looper idle is needed in between.
        assertEquals(0, StatsStore.getInstance().getUnreadCount("cs"));
        assertEquals(View.GONE, badge(tabs, 1).getVisibility());
    }

    @Test
    public void sentMessageIsStoredAsOwnAndTheOperatorReplyIsShownOnTheOtherSide() {
        ChatTabsFragment tabs = open();
        // The page adapter is attached asynchronously, so the test waits for it before it types
        // into the page.
        TestSupport.waitUntil(() -> list(tabs, 0).getAdapter() != null);
        View page = tabs.getChildFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.pesan)).setText("Halo admin");
        // Sending goes through the stub server, which answers with an operator reply. Both
        // messages are stored, hence the wait for exactly two trx rows.
        page.findViewById(R.id.send).performClick();

        TestSupport.waitUntil(() -> stored("trx").size() == 2);
        ArrayList<ChatItem> rows = stored("trx");
        // Row 0 is the own message, with the member's username as sender. Row 1 is the reply, with
        // an empty sender and text that quotes the sent message.
        assertEquals("Halo admin", rows.get(0).getMessage());
        assertEquals(member.username, rows.get(0).getSender());
        assertTrue(rows.get(1).getMessage().contains("Halo admin"));
        assertEquals("", rows.get(1).getSender());
        // The server must also have recorded the message under the trx key, which shows it was
        // sent and not only stored.
        assertTrue(server.state().chats.stream().anyMatch(c -> c.msg.equals("Halo admin") && c.chat_key.equals("trx")));

        RecyclerView.Adapter<?> adapter = list(tabs, 0).getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(0));   // own message: outgoing bubble
        assertEquals(1, adapter.getItemViewType(1));   // operator reply: incoming bubble
        // The input box is cleared once the message has gone out.
        assertEquals("", ((EditText) page.findViewById(R.id.pesan)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ChatTabsFragment tabs = open();
        // The count is taken before the click because the server starts with seeded chats.
        int before = server.state().chats.size();
        // Clicking send with nothing typed must show a dialog and send nothing: the server's chat
        // count and the local trx rows stay unchanged.
        tabs.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.send).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server.state().chats.size());
        assertEquals(0, stored("trx").size());
    }

    @Test
    public void thePollFetchesNewOperatorMessagesIntoTheirTabAndRaisesItsBadge() {
        ChatTabsFragment tabs = open();
        // the seeded welcome message of the cs conversation comes with the first poll of its tab
        TestSupport.waitUntil(() -> stored("cs").size() == 1);
        // The badge text is set after the poll stores the row, so it needs its own wait.
        TestSupport.waitUntil(() -> "1".equals(badge(tabs, 1).getText().toString()));
        assertEquals(View.VISIBLE, badge(tabs, 1).getVisibility());
        // Tab 0 is the selected one here, so the message polled into the cs tab counts as unread.
        assertEquals(1, StatsStore.getInstance().getUnreadCount("cs"));
        assertEquals("Selamat datang! Ada yang bisa kami bantu?", stored("cs").get(0).getMessage());
        // The cs page list also picks up the polled row once it is stored.
        TestSupport.waitUntil(() -> list(tabs, 1).getAdapter().getItemCount() == 1);
    }

    @Test
    public void olderMessagesLoadAtTheTopAndALongPressCopiesAMessage() {
        // 150 rows go straight into the database, all with the same timestamp and an empty sender;
        // pesan 1 is inserted first.
        for (int i = 1; i <= 150; i++) {
            AppDatabase.getInstance().insertChat("pesan " + i, "2026-01-01 10:00:00", "", "trx");
        }
        ChatTabsFragment tabs = open();
        RecyclerView rv = list(tabs, 0);
        // The first load shows only 100 of the 150 rows, leaving 50 for the page that loads at the
        // top.
        assertEquals(100, rv.getAdapter().getItemCount());

        // scrolled up to the first row: the 50 older rows come in above it
        rv.smoothScrollToPosition(0);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 150);
        // After the prepend, position 0 holds a new row that may not be laid out yet. The list
        // jumps back to it and the looper is idled before the view holder is read.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 now shows pesan 1, the oldest insert, which proves the older page went above the
        // newer rows.
        assertEquals("pesan 1", ((TextView) first.findViewById(R.id.msg)).getText().toString());

        // A long press puts the message text on the system clipboard, which is read back through
        // the ClipboardManager service.
        first.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) rv.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pesan 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPollReplyArrivingAfterPauseStartsNoFurtherPolls() throws Exception {
        // Holds the stub's chat handler until the screen is paused, so its reply reaches the
        // fragment only after onPause.
        CountDownLatch paused = new CountDownLatch(1);
        // Counts the chat requests the server receives; the count must stop growing once the late
        // reply has been handled.
        AtomicInteger polls = new AtomicInteger();
        // the chat reply, held until the screen is paused, asks for a poll every second
        server.register("chat", (f, st) -> {
            polls.incrementAndGet();
            // The handler blocks for up to 10 seconds; the countdown after pause releases it
            // early.
            paused.await(10, TimeUnit.SECONDS);
            // A chat_interval of 1 asks for the next poll one second later, which the paused
            // fragment must not schedule.
            return State.obj("result", new JsonArray(), "chat_interval", 1);
        });
        // The ActivityController is kept, unlike in open(), because the test has to pause the
        // screen.
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatTabsFragment()).commitNow();
        // Waits until the first poll is in flight and blocked, so the pause comes before its
        // reply.
        TestSupport.waitUntil(() -> polls.get() > 0);
        screen.pause();
        paused.countDown();
        // 1.5 seconds of looper and wall time let the released reply arrive, and give a one-second
        // follow-up poll the chance to fire.
        idleFor(1500);
        // Polls counted so far are the baseline, and the next 2.5 seconds must add none.
        int handled = polls.get();
        idleFor(2500);
        assertEquals(handled, polls.get());
    }

    /**
     * Advances the main looper clock in 100 ms steps and sleeps 100 ms of real time at each step.
     * Delayed messages and replies from the server's threads both get through; 1500 ms means 15
     * rounds.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
