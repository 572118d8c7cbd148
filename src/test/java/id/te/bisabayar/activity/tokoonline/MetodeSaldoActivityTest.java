/*
 * Tests choosing balance ("saldo") as the payment method, on the method list and on the balance
 * screen. setUp stores two methods in the config, balance first and bank transfer second, so child
 * 0 of the list is the balance entry. Without an app token, choosing balance asks for a login.
 * With a token, the balance screen compares the stored balance with the total from the intent, and
 * returns the method only once the balance covers that total.
 */
package id.te.bisabayar.activity.tokoonline;

import static id.te.bisabayar.activity.tokoonline.ShopTestData.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.CustomerPrefs;
import app.model.PaymentMethod;
import app.prefs.ConfigPrefs;
import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.DepositActivity;
import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class MetodeSaldoActivityTest {

    @Before
    public void setUp() {
        // The order of this array sets the order of the rows on the method list.
        ConfigPrefs.getInstance().setPayment("[{\"name\":\"Saldo\",\"type\":\"saldo\",\"account\":[]},"
                + "{\"name\":\"Transfer Bank\",\"type\":\"bank_transfer\",\"account\":[{\"bank\":\"BCA\",\"logo\":\"http://127.0.0.1:1/bca.png\"}]}]");
    }

    /**
     * Builds the method list's intent with the total stored as a double under "total_pembayaran".
     */
    private static Intent methods(double total) {
        return new Intent(RuntimeEnvironment.getApplication(), PilihMetodePembayaranActivity.class).putExtra("total_pembayaran", total);
    }

    @Test
    public void balanceNeedsTheAppLogin() {
        PilihMetodePembayaranActivity list = Robolectric.buildActivity(PilihMetodePembayaranActivity.class, methods(50000)).setup().get();
        ((LinearLayout) list.findViewById(R.id.list_payment)).getChildAt(0).findViewById(R.id.payment_method).performClick();
        // With no token in CustomerPrefs, the balance row opens a login-required dialog instead of
        // the balance screen.
        assertTrue(dialogText().contains("Akun Login Dibutuhkan"));
        ShopTestData.pressPositive();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        // The login intent sets "finish_only_when_success" to true.
        assertTrue(login.getBooleanExtra("finish_only_when_success", false));
    }

    @Test
    public void balanceBelowTheTotalIsRefusedUntilToppedUp() {
        CustomerPrefs member = CustomerPrefs.getInstance();
        // The token stands for the app login. A balance of 100000 is below the 150000 total used
        // below.
        member.putString("token", "tok-app");
        member.putString("saldo", "100000");
        PilihMetodePembayaranActivity list = Robolectric.buildActivity(PilihMetodePembayaranActivity.class, methods(150000)).setup().get();
        ((LinearLayout) list.findViewById(R.id.list_payment)).getChildAt(0).findViewById(R.id.payment_method).performClick();
        // With a login, the balance row opens the balance screen instead of the login dialog.
        Intent saldo = shadowOf(list).getNextStartedActivity();
        assertEquals(MetodeSaldoActivity.class.getName(), saldo.getComponent().getClassName());

        ActivityController<MetodeSaldoActivity> controller = Robolectric.buildActivity(MetodeSaldoActivity.class, saldo).setup();
        MetodeSaldoActivity screen = controller.get();
        // The shortfall notice is visible because 100000 < 150000.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notif_saldo).getVisibility());
        screen.findViewById(R.id.gunakan_metode).performClick();
        // Using the method is refused with a toast, and the screen stays open.
        assertFalse(screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("saldo Anda tidak mencukupi"));
        screen.findViewById(R.id.topup_saldo).performClick();
        assertEquals(DepositActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // back from the deposit with more balance
        member.putString("saldo", "200000");
        // The screen reads the balance again when resumed, so the pause/resume is what makes the
        // new 200000 take effect. 200000 ≥ 150000, so the notice hides and the method is accepted.
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.notif_saldo).getVisibility());
        screen.findViewById(R.id.gunakan_metode).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen method comes back as a Serializable PaymentMethod under "metode_pembayaran".
        PaymentMethod chosen = (PaymentMethod) shadowOf(screen).getResultIntent().getSerializableExtra("metode_pembayaran");
        assertEquals("saldo", chosen.getCode());
    }
}
