/*
 * Builds the sign-in screen as a three-tab pager holding register, login and info fragments, and
 * opens on the login tab. If the device is online, it asks the server for "login_info" settings,
 * stores them in the `AppConfig` singleton, and then tells each page to reload its methods from
 * that configuration. The header logo is loaded through Glide with memory and disk caching turned
 * off, so it is fetched fresh each time and falls back to the bundled drawable on error. Whenever
 * the activity resumes with a logged-in session, it forwards to `HomeActivity` and finishes.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.home.BaseFormFragment;
import app.home.BaseFragment;
import app.home.InfoFragment;
import app.home.LoginFragment;
import app.home.RegisterFragment;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.TabPagerAdapter;

import api.ApiErrorHandler;

import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import base.LocationBaseActivity;

import org.json.JSONObject;

public class AuthActivity extends LocationBaseActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private void openPrinterSettings(View view) {
        Intent intent = new Intent(context, SettingPrinterActivity.class);

        startActivity(intent);
    }

    private void openTokoOnline(View view) {
        Intent intent = new Intent(context, HomeTokoOnlineActivity.class);

        startActivity(intent);
    }

    /**
     * Index 1 is the login page, because the register fragment is added first; the register
     * fragment also calls this through its listener to jump to login.
     */
    public void selectTab() {
        viewPager.setCurrentItem(1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        findViewById(R.id.setting_printer).setOnClickListener(this::openPrinterSettings);

        Bundle extras = getIntent().getExtras();
        View belanjaView = findViewById(R.id.belanja);
        belanjaView.setOnClickListener(this::openTokoOnline);

        // Callers that want this screen to close only after a successful login pass this flag; the
        // same extras go to the login fragment, and the shop shortcut is hidden in that mode.
        if (extras != null && extras.getBoolean("finish_only_when_success")) {
            belanjaView.setVisibility(View.GONE);
        }

        // ambil logo
        Glide.with(this).load(AppConfig.getInstance().getLogoHeader())
                .apply(new RequestOptions()
                        .error(R.drawable.logo_header)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                )
                .into((ImageView) findViewById(R.id.logo_header_auth));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager_auth);

        ArrayList fragments = new ArrayList<>();

        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setScreenName("Login");
        loginFragment.setArguments(extras);

        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setScreenName("Daftar");
        registerFragment.setListener(this::selectTab);

        BaseFragment infoFragment = new InfoFragment();
        infoFragment.setScreenName("Info");

        // The order of the adds sets the tab order (0 register, 1 login, 2 info), which
        // `selectTab` relies on.
        fragments.add(registerFragment);
        fragments.add(loginFragment);
        fragments.add(infoFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // A limit of size minus one (2 here) keeps every page alive, so the loop after the server
        // reply can reach all three fragments instead of only the visible neighbors.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        selectTab();

        if (serverHelper.isOnline()) {
            // The processing dialog is dismissed at the start of both callbacks, so it closes
            // whether the request succeeds, fails or returns an error code.
            showProcessingDialog();

            RequestSender requestSender = new RequestSender();
            HashMap<String, String> request = new RequestParamsBuilder(this).buildRequest("login_info");
            String url = ApiEndpoints.getInstance().getLoginUrl();

            requestSender.requestAsync(this, url, request, new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        dismissLoadingDialog();
                        // Any non-zero `error_code` goes to `ApiErrorHandler` and leaves
                        // `AppConfig` and the fragments untouched.
                        int errorCode = response.getInt("error_code");

                        if (errorCode == 0) {
                            JSONObject configLogin = response.getJSONObject("config_login");
                            AppConfig appConfig = AppConfig.getInstance();
                            // The keys read with `getString` are required: a missing one throws,
                            // skips the remaining setters and the fragment reload, and ends in the
                            // toast below. `register_wa` and `method` use the `opt` variants, so
                            // their absence is tolerated.
                            appConfig.setUrlPrivacy(configLogin.getString("url_privacy"));
                            appConfig.setRegisterPhone(configLogin.getString("register_phone"));
                            appConfig.setKodeReferalDefault(configLogin.getString("kode_referal_default"));
                            appConfig.setRegisterFormatMsg(configLogin.getString("register_format_msg"));
                            appConfig.setRegisterWa(configLogin.optString("register_wa"));
                            appConfig.setAndroidResetFormatMsg(configLogin.getString("android_reset_format_msg"));
                            appConfig.setMethod(configLogin.optJSONArray("method"));
                            appConfig.setLoginInfo(response.optJSONArray("result").toString());

                            // This runs only after every config value is stored, because each
                            // page's `loadMethods` is expected to read the freshly set
                            // `AppConfig`.
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                ((BaseFormFragment) pagerAdapter.getItem(i)).loadMethods();
                            }
                        } else {
                            ApiErrorHandler.handle(context, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showInfo(context, e.getMessage());
                    }
                }

                @Override
                public void onFailure(String message) {
                    dismissLoadingDialog();
                    ToastUtil.showInfo(context, message);
                }
            });
        } else {
            // Offline, only a toast is shown, and the pages keep whatever configuration was loaded
            // earlier.
            DialogUtil.showNoInternetToast(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check runs in `onResume` rather than once in `onCreate`, so returning here after a
        // login made elsewhere also moves on to home and removes this screen from the back stack.
        if (preferences.isLoggedIn()) {
            Intent intent = new Intent(this, HomeActivity.class);

            startActivity(intent);
            finish();
        }
    }
}
