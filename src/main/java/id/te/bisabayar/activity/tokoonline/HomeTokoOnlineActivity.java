/*
 * Fetches the shop configuration when created, then either builds the main shop view or asks for a
 * guest login. The config response saves category, sort, courier, payment, status and account-type
 * lists in ConfigPrefs. The login dialog is then built from the saved account types. Each login
 * button carries a LoginMethod tag: the app method reuses the main session or opens AuthActivity,
 * Google runs sign-in under request code 2 and posts the account id through ApiHelper.login, and
 * phone asks for a number and opens phone verification. Every resume after the first rechecks the
 * guest login, so returning from those screens either builds the main view or reopens the dialog.
 * The main view holds one fragment in a container, swapped by the bottom navigation, with action
 * bar elevation and header visibility adjusted for the report and auction tabs.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import api.ApiHelper;
import app.home.BaseFragment;
import app.fragment.AuctionFragment;
import app.fragment.CategoryFragment;
import app.fragment.GuestFragment;
import app.fragment.ReportFragment;
import api.ApiErrorHandler;
import auth.AuthParams;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.prefs.GuestPrefs;
import app.share.AppLogger;
import app.share.DialogUtil;
import app.share.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;

import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.HomeActivity;
import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "SetTextI18n"}) public class HomeTokoOnlineActivity extends BaseDetailActivity {
    // View whose id is the target of every fragment transaction; it stays null until initMainView
    // runs.
    private View container;

    private BottomNavigationView bottomNavigation;
    // Fragment last placed in the container; its type is compared to skip reselecting the same tab
    // and to undo per-tab action bar and header changes.
    private BaseFragment currentFragment;
    // Created on the first showLoginDialog call and reused afterwards; its buttons are rebuilt on
    // every show.
    private Dialog loginDialog;
    private ApiHelper apiHelper;
    private GoogleSignInClient googleSignInClient;
    // One listener shared by every login button; the button's LoginMethod tag decides what
    // happens.
    private View.OnClickListener loginMethodClickListener;
    private ActionBar actionBar;
    // Guards initMainView so the layout and first fragment are set up once, even though both the
    // config response and onResume can reach it.
    private boolean isInitialized = false;
    // Lets onResume skip its first call, which follows onCreate before the config request has
    // answered.
    private boolean isFirstResume = true;
    // Elevation restored on leaving the report tab; filled in onCreate, with 4dp used when the bar
    // reports zero.
    private float actionBarElevation = 0F;

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isBottomBarEnabled() {
        return true;
    }

    public HomeTokoOnlineActivity() {
        // Built in the constructor so every login button shares this one listener instance.
        this.loginMethodClickListener = view -> onLoginMethodClicked(view);
    }

    // Adds one button per entry of the account-type JSON array saved from the config response,
    // each entry needing name, key and logo, then shows the dialog unless it is already showing.
    // An empty account-type string leaves the dialog with no buttons. A parse error or a missing
    // field stops adding buttons, but the dialog still shows with the buttons added so far.
    public void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new Dialog(this);
            loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loginDialog.setContentView(R.layout.dialog_login_with);
            // Cancelling the dialog closes the activity, because without a guest login no main
            // view is set up.
            loginDialog.setOnCancelListener(dialogInterface -> onLoginDialogCancelled(dialogInterface));
        }

        LinearLayout container = loginDialog.findViewById(R.id.container_login_method);
        // Cleared on every show, so reopening the dialog from onResume does not duplicate buttons.
        container.removeAllViews();
        try {
            String accountType = ConfigPrefs.getInstance().getAccountType();
            if (accountType.length()>0){
                JSONArray accountTypes = new JSONArray(accountType);
                for (int i=0;i<accountTypes.length();i++){
                    JSONObject json = accountTypes.getJSONObject(i);
                    LoginMethod method = new LoginMethod(json.getString("name"), json.getString("key"), json.getString("logo"));

                    MaterialButton btn = (MaterialButton) getLayoutInflater().inflate(R.layout.login_method, container, false);
                    container.addView(btn);

                    // Glide target that sets the loaded logo as the button's icon; only a
                    // successful load changes the icon.
                    CustomViewTarget target = new CustomViewTarget(btn){

                        @Override
                        public void onResourceReady(Object o, Transition transition) {
                            this.applyIcon((Drawable) o, transition);
                        }

                        @Override
                        protected void onResourceCleared(Drawable drawable) {}

                        @Override
                        public void onLoadFailed(Drawable drawable) {}

                        public void applyIcon(Drawable result, Transition transition) {
                            ((MaterialButton) this.getView()).setIcon(result);
                        }

                    };

                    Glide.with(this).load(method.getLogo()).error(R.drawable.broken_image).into(target);
                    // Buttons for the app's own method read "Login " plus the app name instead of
                    // the server-given name.
                    btn.setText(method.isBisabayarMethod() ? "Login "+getString(R.string.app_name) : method.getName());
                    // The tag carries the LoginMethod to the shared click listener.
                    btn.setTag(method);
                    btn.setOnClickListener(loginMethodClickListener);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        if (!loginDialog.isShowing())
            loginDialog.show();
    }

    // One entry of the account-type array; its key, compared ignoring case, selects the login
    // flow.
    private static class LoginMethod{
        private String name;
        private String key;
        private String logo;

        LoginMethod(String name, String key, String logo) {
            this.name = name;
            this.key = key;
            this.logo = logo;
        }

        /**
         * Both "bisabayar" and "app" take the main-account path.
         */
        boolean isBisabayarMethod(){
            return key.equalsIgnoreCase("bisabayar") || key.equalsIgnoreCase("app");
        }

        boolean isGoogleMethod(){
            return key.equalsIgnoreCase("google");
        }

        boolean isPhoneMethod() {
            return key.equalsIgnoreCase("phone");
        }

        String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }
    }

    // Dispatches on the tapped button's LoginMethod; a key matching none of the three checks does
    // nothing.
    private void onLoginMethodClicked(View view) {
        LoginMethod method = (LoginMethod) view.getTag();
        if (method.isBisabayarMethod()){
            // With a main app session, it is copied into GuestPrefs and this activity is started
            // afresh and the current one finished, so onCreate runs again with a guest logged in.
            // Without one, AuthActivity opens, and onResume rechecks the guest login on return.
            if (preferences.isLoggedIn()){
                GuestPrefs.getInstance().saveUser(preferences);
                loginDialog.dismiss();
                startActivity(new Intent(this, HomeTokoOnlineActivity.class));
                finish();
            } else
                startActivity(new Intent(context, AuthActivity.class).putExtra("finish_only_when_success", true));
        } else if (method.isGoogleMethod()) {
            // Signing out first makes Google offer the account chooser instead of silently reusing
            // the last account.
            googleSignInClient.signOut();
            // Request code 2 is the one onActivityResult handles.
            startActivityForResult(googleSignInClient.getSignInIntent(), 2);
        } else if (method.isPhoneMethod()) {
            // The input callback does nothing; the number is read from the dialog's field when the
            // positive button is pressed, and the false flag makes the input required.
            new MaterialDialog.Builder(this)
                    .title("Input No HP")
                    .input("No HP", "", false, (dialog, input) -> ignorePhoneInput(dialog, input))
                    .inputType(InputType.TYPE_CLASS_PHONE)
                    .negativeText("Batal")
                    .positiveText("Lanjutkan")
                    .onPositive((dialog, which) -> onPhoneNumberConfirmed(dialog, which))
                    .show();
        }
    }

    private static void ignorePhoneInput(MaterialDialog dialog, CharSequence input) {
    }

    // Passes the typed number, unchanged, as extra phone to GuestVerificationByPhoneActivity.
    private void onPhoneNumberConfirmed(MaterialDialog dialog, DialogAction which) {
        EditText phoneInput = dialog.getInputEditText();
        startActivity(new Intent(context, GuestVerificationByPhoneActivity.class).putExtra("phone",phoneInput.getText().toString()));
    }

    private void onLoginInfoConfirmed(DialogInterface dialog, int i) {
        dismissLoginDialogAndInit();
    }

    // On code ok, stores the session token from data in GuestPrefs together with the Google email
    // and display name, marks the login as google, and shows the server's info text. Confirming
    // that message closes the login dialog and builds the main view. Any other code is ignored
    // here, and missing keys throw JSONException.
    private void onGoogleLoginSuccess(GoogleSignInAccount account, JSONObject jsonObject) throws JSONException {
        if (jsonObject.getString("code").equalsIgnoreCase("ok")){
            JSONObject dataObj = jsonObject.getJSONObject("data");
            String msg = dataObj.getString("info");
            GuestPrefs prefs = GuestPrefs.getInstance();
            prefs.setToken(dataObj.getString("token_session"));
            prefs.setId(account.getEmail());
            prefs.setName(account.getDisplayName());
            prefs.setUsing("google");
            ToastUtil.showInfo(context, msg, (dialog, which) -> onLoginInfoConfirmed(dialog, which));
        }
    }

    private void onLoginDialogCancelled(DialogInterface dialogInterface) {
        finish();
    }

    // Adjusts the action bar and header for the tab being left, still held in currentFragment, and
    // the tab being entered, then replaces the fragment. currentFragment must change only after
    // these checks, because they read it as the old tab.
    private void switchFragment(BaseFragment mainFragment){

        // The report tab gets a flat action bar; leaving it restores the saved elevation.
        if (mainFragment instanceof ReportFragment) {
            if (actionBar!=null)
                actionBar.setElevation(0F);
        } else if (actionBar!=null && currentFragment instanceof ReportFragment) {
            actionBar.setElevation(actionBarElevation);
        }

        // The header is hidden only when entering the auction tab and shown again only when
        // leaving it; moving between other tabs leaves it alone.
        if (mainFragment instanceof AuctionFragment) {
            if (!(currentFragment instanceof AuctionFragment))
                setHeaderVisible(false);
        } else if (currentFragment instanceof AuctionFragment)
            setHeaderVisible(true);

        currentFragment = mainFragment;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), currentFragment).commit();
    }

    // Creates a fragment only when the tapped tab differs from the one shown; reselecting a tab or
    // an unknown id changes nothing. Returning true in every case keeps the tapped item
    // highlighted.
    private boolean onBottomNavItemSelected(MenuItem item) {
        BaseFragment mainFragment;
        switch (item.getItemId()) {
            case R.id.navigation_auction:
                if (!(currentFragment instanceof AuctionFragment))
                    mainFragment = new AuctionFragment();
                else
                    return true;
                break;
            case R.id.navigation_home:
                if (!(currentFragment instanceof CategoryFragment))
                    mainFragment = new CategoryFragment();
                else
                    return true;
                break;
            case R.id.navigation_report:
                if (!(currentFragment instanceof ReportFragment))
                    mainFragment = new ReportFragment();
                else
                    return true;
                break;
            case R.id.navigation_account:
                if (!(currentFragment instanceof GuestFragment))
                    mainFragment = new GuestFragment();
                else
                    return true;
                break;
            default:
                return true;
        }
        switchFragment(mainFragment);
        return true;
    }

    // Sets the layout, wires the bottom navigation and makes the category fragment the first tab.
    private void initMainView() {
        if (!isInitialized) {
            setContentView(R.layout.activity_home_belanja);

            container = findViewById(R.id.container);
            bottomNavigation = findViewById(R.id.navigationView);
            bottomNavigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
            bottomNavigation.setOnItemSelectedListener(menuItem -> onBottomNavItemSelected(menuItem));
            currentFragment = new CategoryFragment();
            // Uses add rather than replace because the container is still empty here.
            getSupportFragmentManager().beginTransaction().add(container.getId(), currentFragment).commit();

            BadgeDrawable badge = bottomNavigation.getOrCreateBadge(R.id.navigation_report);
            badge.setVisible(true);
            badge.setNumber(3);

            isInitialized = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in result is handled; a result code other than OK, such as a
        // cancelled chooser, is ignored without a message.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in failed; its status code is logged
                    // and shown to the user.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    AppLogger.log("Gugel:"+account.getId());
                    // Posts the account id with type google; the callback keeps the account so its
                    // email and name can be stored on success.
                    apiHelper.login("google", account.getId(), "", "", jsonObject -> onGoogleLoginSuccess(account, jsonObject));

                } catch (ApiException e) {
                    e.printStackTrace();
                    AppLogger.log("signInResult:failed code=" + e.getStatusCode());
                    ToastUtil.showError(this, "Login menggunakan google gagal\nError code: " + e.getStatusCode());
                }
            }
        }
    }

    // Back from any tab other than category returns to the category tab; only from the category
    // tab does back leave the activity.
    @Override
    public void onBackPressed() {
        try {
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(container.getId());
            if (mainFragment instanceof CategoryFragment)
                super.onBackPressed();
            else {
                bottomNavigation.setSelectedItemId(R.id.navigation_home);
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_wallet_white);
            // Saved so switchFragment can restore it after the report tab sets the elevation to 0.
            actionBarElevation = actionBar.getElevation();
            // A bar reporting zero gets 4dp instead, so leaving the report tab still restores a
            // visible elevation.
            if (actionBarElevation == 0F)
                actionBarElevation = balanceHelper.dpToPx(4f);
        }
        apiHelper = new ApiHelper(this);
        // Requests id, profile and email: the id is sent to the server, and the email and display
        // name go into GuestPrefs after login.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Offline, only a toast is shown; neither the login dialog nor the main view is set up.
        if (serverHelper.isOnline()) {
            showMessageDialog("Menyiapkan data, silakan tunggu..");
            // The login dialog can only be built after this response, because it reads the account
            // types saved here.
            AndroidNetworking.post(ApiUrls.getInstance().getConfigUrl())
                    .addBodyParameter(new AuthParams(this).build("config"))
                    .doNotCacheResponse()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    try {
                        dismissLoadingDialog();
                        ApiErrorHandler.handle(context, error);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        dismissLoadingDialog();
                        if (jsonObject.getString("code").equalsIgnoreCase("ok")){
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            ConfigPrefs prefs = ConfigPrefs.getInstance();
                            prefs.setCategory(dataObject.getJSONArray("category").toString());
                            prefs.setSort(dataObject.getJSONArray("sort").toString());
                            // per_page comes from a nested config object, unlike the other values,
                            // which are arrays stored as JSON text.
                            prefs.setPerPage(dataObject.getJSONObject("config").getInt("per_page"));
                            prefs.setCourier(dataObject.getJSONArray("courier").toString());
                            prefs.setPayment(dataObject.getJSONArray("payment").toString());
                            prefs.setStatusTrx(dataObject.getJSONArray("status_trx").toString());
                            prefs.setAccountType(dataObject.getJSONArray("account_type").toString());

                            // A returning guest gets the main view at once; anyone else gets the
                            // login dialog.
                            if (isGuestLoggedIn())
                                dismissLoginDialogAndInit();
                            else
                                showLoginDialog();

                        } else {
                            // A non-ok code leaves the screen with neither the login dialog nor
                            // the main view.
                            ToastUtil.showInfo(context, "Gagal mengambil data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showInfo(context, "Error memparsing data: "+e.getMessage());
                    }
                }
            });
        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    // Can be called repeatedly: the dialog is dismissed only while showing, and initMainView does
    // its setup once.
    private void dismissLoginDialogAndInit(){
        if (loginDialog!=null && loginDialog.isShowing())
            loginDialog.dismiss();
        initMainView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button leaves the shop for HomeActivity when the main app session exists,
                // otherwise for AuthActivity, clearing activities above the target on the stack.
                startActivity(new Intent(this, preferences.isLoggedIn() ? HomeActivity.class : AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The first resume follows onCreate, where the config response makes the choice. Later
        // resumes, for example after AuthActivity or phone verification, recheck the guest login.
        if (isFirstResume){
            isFirstResume = false;
        } else {
            if (isGuestLoggedIn())
                dismissLoginDialogAndInit();
            else
                showLoginDialog();
        }
    }

}
