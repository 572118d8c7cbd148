/*
 * Drives the bonus list screen against the stub server. One test adds a bonus and checks the list
 * and three total labels; the other adds twenty bonuses and pages through the RecyclerView ten
 * rows at a time. The package-level helpers scroll the list to its end and deliver the idle scroll
 * state, wait for the load-more view to hide, and run a second page that fails and is then fetched
 * again. DownlineActivityTest reuses them, so their waits must hold for any paged list with a
 * load-more view.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DataBonusActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBonusesAreListedUnderTheirTotals() {
        // Adds a bonus dated now for the logged-in member. The list then shows two rows, so the
        // server already held one entry for this member.
        State.BonusEntry today = new State.BonusEntry();
        today.id = "BN0002"; today.member = "081234567890"; today.date = State.now(); today.text = "Bonus transaksi TD1 oleh Citra";
        today.level = 1; today.status = 0; today.bonus = 250;
        server.state().bonuses.add(today);

        DataBonusActivity activity = Robolectric.buildActivity(DataBonusActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Both today's total and the pending total read the 250 added above, while the sent total
        // of 100 cannot come from that entry.
        assertEquals("Rp 250", ((TextView) activity.findViewById(R.id.bonus_today)).getText().toString());
        assertEquals("Rp 100", ((TextView) activity.findViewById(R.id.bonus_sent)).getText().toString());
        assertEquals("Rp 250", ((TextView) activity.findViewById(R.id.bonus_pending)).getText().toString());
    }

    /** Scrolls the list to its last row and lets it come to rest there, as the user does for the next page. */
    static void scrollToEnd(RecyclerView rv) throws Exception {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Waits for layout to put the last row on screen before the idle state is sent.
        TestSupport.waitUntil(() -> ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == rv.getAdapter().getItemCount() - 1);
        // scrollToPosition jumps without a drag or fling, so the non-public
        // dispatchOnScrollStateChanged is called through reflection to hand SCROLL_STATE_IDLE to
        // the list's scroll listeners.
        Method idle = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        idle.setAccessible(true);
        idle.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Waits until the reply to the page asked for last has been handled. */
    static void loaded(View loadMore) {
        // A GONE load-more view is taken as the sign that the reply was handled, whether it
        // succeeded or failed. If the view is already GONE when this is called, it returns at
        // once.
        TestSupport.waitUntil(() -> loadMore.getVisibility() == View.GONE);
    }

    /** Page 2 fails while the server is down; the next scroll asks for it again and it arrives. */
    static void failedSecondPageIsAskedForAgain(StubServer server, RecyclerView rv, View loadMore) throws Exception {
        // With the server down the page-2 request fails, and loaded waits until that failure has
        // been handled.
        server.down = true;
        scrollToEnd(rv);
        loaded(loadMore);
        server.down = false;
        // A second scroll with the server back must request page 2 again, so the count goes from
        // 10 to 20.
        scrollToEnd(rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() > 10);
        // Exactly 20 rows means the retried page was added once and the failed attempt added
        // nothing.
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEarlierSearchsReplyIsDropped() throws Exception {
        // Adds twenty bonuses with texts TX10 to TX29, so there is more than two pages of ten and
        // only one text contains TX15 for the search below.
        for (int i = 10; i < 30; i++) {
            State.BonusEntry b = new State.BonusEntry();
            b.id = "BN01" + i; b.member = "081234567890"; b.date = State.now(); b.text = "Bonus transaksi TX" + i; b.level = 1; b.bonus = 100;
            server.state().bonuses.add(b);
        }
        DataBonusActivity activity = Robolectric.buildActivity(DataBonusActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        failedSecondPageIsAskedForAgain(server, rv, activity.findViewById(R.id.layout_load_more));

        // page 3 is still on its way when the user searches
        scrollToEnd(rv);
        ((EditText) activity.findViewById(R.id.keyword)).setText("TX15");
        // The search is clicked right after the scroll, before the page-3 reply is handled, so
        // that reply arrives late and must not be appended to the search results.
        activity.findViewById(R.id.cari_keyword).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        // The half-second sleep and the looper idle give a stale page-3 reply time to land. A
        // count still at 1 shows it was dropped rather than added to the single TX15 match.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
