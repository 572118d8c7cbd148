/*
 * Checks the outgoing-SMS history screen against messages the StubServer records for one logged-in
 * member. The list shows them and a long press copies one entry to the clipboard. A second page
 * that fails is asked for again through the helper shared with DataBonusActivityTest.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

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
public class SmsHistoryActivityTest {
    private StubServer server;
    private State.Member member;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        member = MemberSession.login(server, "081234567890");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSentSmsOfTheRangeAreListedAndALongPressCopiesOne() {
        server.state().smsOut(member, "sms", "Transfer Rp 10.000 ke M1002 berhasil");
        // The last recorded SMS is the one just added, and its date is needed for the clipboard
        // text.
        State.Sms sms = server.state().sms.get(server.state().sms.size() - 1);

        SmsHistoryActivity activity = Robolectric.buildActivity(SmsHistoryActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // Idling lays out the rows, since findViewHolderForAdapterPosition returns null for a
        // position not yet bound.
        shadowOf(Looper.getMainLooper()).idle();

        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text puts type and date, the message, the member's number and "keluar" on
        // separate lines.
        assertEquals("sms " + sms.date + "\nTransfer Rp 10.000 ke M1002 berhasil\n081234567890\nkeluar",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        // 21 messages fill a first page of 10 and leave more to load, so a second page is
        // requested.
        for (int i = 0; i < 21; i++) server.state().smsOut(member, "sms", "Pesan " + i);
        SmsHistoryActivity activity = Robolectric.buildActivity(SmsHistoryActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        DataBonusActivityTest.failedSecondPageIsAskedForAgain(server, rv, activity.findViewById(R.id.layout_load_more));
    }
}
