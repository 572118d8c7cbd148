/*
 * Common base for the app's screens. onCreate sets up shared helpers (preferences, API endpoints,
 * network checker, share helper), and subclasses use them through their fields. While a user is
 * logged in, it also records the last-login time and offers to fix a Google Play services problem.
 * One progress dialog is built on first use and reused by every show method, and
 * dismissLoadingDialog hides it. Pressing the action bar's home button hides the keyboard and
 * closes the screen.
 */
package id.te.bisabayar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import app.share.NetworkChecker;
import app.share.ShareHelper;

public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    protected CustomerPrefs preferences;

    protected ApiEndpoints apiEndpoints;
    public NetworkChecker serverHelper;
    protected ShareHelper balanceHelper;
    private MaterialDialog loadingDialog;

    /**
     * Builds the dialog on first use only; later calls reuse it and replace its text and cancel
     * listener. Passing null from the wrapper methods therefore drops any listener set by an
     * earlier showDialog call. Back cancels the dialog, but a touch outside it does not.
     */
    private void createAndShowDialog(String message, DialogInterface.OnCancelListener dial) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .progress(true, 0)
                    .cancelable(true)
                    .canceledOnTouchOutside(false)
                    .build();
        }
        loadingDialog.setContent(message);
        loadingDialog.setOnCancelListener(dial);
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the helpers below, which are built with it, and before createAndShowDialog
        // can use it.
        context = BaseActivity.this;
        preferences = CustomerPrefs.getInstance();
        apiEndpoints = ApiEndpoints.getInstance();
        serverHelper = new NetworkChecker(context);
        balanceHelper = new ShareHelper(context);
        // The last-login time is refreshed here and again in onDestroy, only while logged in.
        if (preferences.isLoggedIn())
            preferences.setLastLogin(Calendar.getInstance().getTimeInMillis());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // If Play services are missing or outdated and the user can fix it, the system dialog is
        // shown with request code 1000. Errors the user cannot resolve are ignored.
        GoogleApiAvailability googleApiChecker =  GoogleApiAvailability.getInstance();
        int resultCode = googleApiChecker.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiChecker.isUserResolvableError(resultCode)) {
                googleApiChecker.getErrorDialog(this, resultCode, 1000).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (preferences.isLoggedIn())
            preferences.setLastLogin(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // With no focused view, a new unattached View is used so that getWindowToken still has
            // a receiver before the keyboard is hidden.
            View view = getCurrentFocus();
            if (view == null)
                view = new View(this);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, after onCreate has set balanceHelper.
        if (balanceHelper != null)
            balanceHelper.checkDateTimeSettings();
    }

    /**
     * Does nothing if no dialog was ever shown.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    protected void showDialog(String message, DialogInterface.OnCancelListener dial) {
        createAndShowDialog(message, dial);
    }

    protected void showProcessingDialog() {
        createAndShowDialog("Sedang memproses, silakan tunggu..", null);
    }

    protected void showMessageDialog(String message) {
        createAndShowDialog(message, null);
    }

}
