/*
 * Drives the downline list against the stub server, which holds two downlines of the logged-in
 * member. The tests cover listing and searching by name, the pick mode that returns a tapped
 * downline as the activity result, and paging. The paging test reuses the helpers from
 * DataBonusActivityTest, so both screens must share the same load-more and idle-scroll behaviour.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.te.duniapulsaku.R;
import server.State;
import server.StubServer;
import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DownlineActivityTest {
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
    public void theDownlinesAreListedAndSearchable() {
        DownlineActivity activity = Robolectric.buildActivity(DownlineActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // These two rows are the downlines the server holds for this member.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.et_keyword)).setText("citra");
        activity.findViewById(R.id.btn_cari).performClick();
        // Searching for citra leaves one row.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling binds the view holder first; the remaining row is member M1003.
        assertEquals("M1003", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_member)).getText().toString());
    }

    @Test
    public void pickModeReturnsTheTappedDownline() {
        // Setting pick-downline to true makes a row tap finish the screen with that downline as
        // its result.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DownlineActivity.class).putExtra("pick-downline", true);
        DownlineActivity activity = Robolectric.buildActivity(DownlineActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is M1002, and its id, name and balance come back as the extras id_member,
        // nama_member and saldo_member.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("M1002", result.getStringExtra("id_member"));
        assertEquals("Budi Downline", result.getStringExtra("nama_member"));
        assertEquals(50000, result.getDoubleExtra("saldo_member", 0), 0.001);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEarlierSearchsReplyIsDropped() throws Exception {
        // Nineteen more downlines, with ids M2010 to M2028, join the two the server holds. That
        // makes 21, which is two full pages of ten and a third page.
        for (int i = 10; i < 29; i++) {
            State.Member d = new State.Member();
            d.id = "M20" + i; d.username = "08990000" + i; d.name = "Anggota " + i; d.upline = "081234567890";
            server.state().members.add(d);
        }
        DownlineActivity activity = Robolectric.buildActivity(DownlineActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        // Page 2 fails while the server is down and is fetched again once it is back, ending with
        // 20 rows.
        DataBonusActivityTest.failedSecondPageIsAskedForAgain(server, rv, activity.findViewById(R.id.layout_load_more));

        // page 3 is still on its way when the user searches
        DataBonusActivityTest.scrollToEnd(rv);
        ((EditText) activity.findViewById(R.id.et_keyword)).setText("citra");
        // The search is made while page 3 is still loading, and the list must then show only the
        // single citra match.
        activity.findViewById(R.id.btn_cari).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // This is checked after the sleep and the idle, so a late page-3 reply has had time to be
        // appended if it were not dropped.
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
