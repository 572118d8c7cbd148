/*
 * Shared steps for the purchase tests: startLoggedIn ties the StubServer, the stored preferences
 * and the API address to one member session, and the dialog helpers read or press whatever dialog
 * Robolectric recorded last. Because they all work on the latest dialog, callers must act in
 * screen order.
 */
package id.te.bisabayar.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;
import server.State;
import server.StubServer;
import testutil.TestSupport;

/** Shared steps of the purchase and bill tests: a logged-in member, frames, dialogs. */
final class PaymentScreens {
    static final String USER = "081234567890";
    static final String PIN = "123456";

    private PaymentScreens() {
    }

    /** Starts the stand-in and logs the demo member in with a session it knows. */
    static StubServer startLoggedIn() throws Exception {
        StubServer server = TestSupport.startServer();
        // Registers the token that the preferences below hand to the app, mapped to USER.
        server.state().tokens.put("tok-test", USER);
        CustomerPrefs.getInstance().putString("username", USER);
        CustomerPrefs.getInstance().putString("token", "tok-test");
        CustomerPrefs.getInstance().putString("saldo", "" + server.state().member(USER).balance);
        // server.base() is only read after the server has started.
        ApiEndpoints.getInstance().setServerUrl(server.base() + "/api");
        return server;
    }

    /** Lets the main looper run layout frames. */
    static void frames(int n) {
        // Each pass moves the main looper clock 20 ms and runs what falls due, so frames(5) covers
        // 100 ms.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The first view with this id inside a shown fragment of the given class (waits for it). */
    static View findInFragment(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        // A one-slot array lets the lambda pass its result out, and clearing it on each attempt
        // keeps a view from an earlier scan from being returned.
        View[] found = new View[1];
        TestSupport.waitUntil(() -> {
            frames(1);
            found[0] = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The null check keeps the first match, and fragments whose view is not created
                // yet are skipped.
                if (found[0] == null && type.isInstance(f) && f.getView() != null && f.getView().findViewById(id) != null) {
                    found[0] = f.getView().findViewById(id);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String latestTitle() {
        Dialog d = latest();
        // Other dialogs are read through the AppCompat alert title id, giving empty text when it
        // is absent.
        if (d instanceof MaterialDialog) return ((MaterialDialog) d).getTitleView().getText().toString();
        TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }

    static String latestText() {
        Dialog d = latest();
        if (d == null) return "";
        if (d instanceof MaterialDialog) return ((MaterialDialog) d).getContentView().getText().toString();
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * The latest dialog must be a MaterialDialog, or the cast fails.
     */
    static void press(DialogAction action) {
        ((MaterialDialog) latest()).getActionButton(action).performClick();
    }

    static String buttonText(DialogAction action) {
        return ((MaterialDialog) latest()).getActionButton(action).getText().toString();
    }

    /** Accepts the confirmation shown last and types the PIN into the PIN dialog. */
    static void confirmWithPin(String pin) {
        press(DialogAction.POSITIVE);
        // Read only after the press, since that press is what shows the PIN dialog.
        MaterialDialog pinDialog = (MaterialDialog) latest();
        pinDialog.getInputEditText().setText(pin);
        pinDialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static State.Trx lastTrx(StubServer server) {
        java.util.List<State.Trx> all = server.state().transactions;
        // Null when no transaction exists, otherwise the last appended one.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
