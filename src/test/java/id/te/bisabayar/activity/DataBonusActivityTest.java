package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;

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
        State.BonusEntry today = new State.BonusEntry();
        today.id = "BN0002"; today.member = "081234567890"; today.date = State.now(); today.text = "Bonus transaksi TD1 oleh Citra";
        today.level = 1; today.status = 0; today.bonus = 250;
        server.state().bonuses.add(today);

        DataBonusActivity activity = Robolectric.buildActivity(DataBonusActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Rp 250", ((TextView) activity.findViewById(R.id.bonus_today)).getText().toString());
        assertEquals("Rp 100", ((TextView) activity.findViewById(R.id.bonus_sent)).getText().toString());
        assertEquals("Rp 250", ((TextView) activity.findViewById(R.id.bonus_pending)).getText().toString());
    }
}
