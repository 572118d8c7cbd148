/*
 * Supplies the setup that each subclass screen relies on. onCreate takes the host activity as the
 * context and builds a network checker, a UI helper and the customer preferences singleton.
 * onCreateView then hands layout building to the subclass's createContentView. Progress feedback
 * uses one indeterminate dialog that is built lazily and reused, with its text swapped on each
 * show. Because the helpers are created in onCreate, subclasses can use them from
 * createContentView onward but not earlier.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.CustomerPrefs;
import app.share.NetworkChecker;
import app.share.ShareHelper;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Base fragment class providing common functionality for Fragments in the app.
 * 
 * This abstract class:
 * - Manages progress dialogs
 * - Provides access to NetworkChecker for connectivity validation
 * - Handles context initialization
 * - Defines the contract for creating content views via createContentView()
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Built on first use and kept, so repeated progress calls update a single dialog instead of
     * stacking new ones.
     */
    private MaterialDialog progressDialog;
    protected ShareHelper uiHelper;
    private String screenName;
    /**
     * Holds the host activity from onCreate onward; it is null before onCreate runs.
     */
    protected android.content.Context context;
    protected NetworkChecker activityHelper;
    protected CustomerPrefs prefs;
    
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    /**
     * The dialog can be cancelled with back but not by touching outside it; it needs the context,
     * so it must not be called before onCreate.
     */
    private void showProgress(String message) {
        if (this.progressDialog == null) {
            this.progressDialog = new MaterialDialog.Builder(this.context).progress(true, 0).cancelable(true).canceledOnTouchOutside(false).build();
        }
        this.progressDialog.setContent(message);
        this.progressDialog.show();
    }

    /**
     * Does nothing if no progress dialog was ever shown.
     */
    protected void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public String getScreenName() {
        return this.screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    protected void showProcessingProgress() {
        showProgress("Sedang memproses..");
    }

    protected void showMessage(String msg) {
        showProgress(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        // The cast assumes the host is a FragmentActivity; any other host makes onCreate throw
        // ClassCastException.
        this.activityHelper = new NetworkChecker((FragmentActivity) this.context);
        this.uiHelper = new ShareHelper(this.context);
        this.prefs = CustomerPrefs.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

}
