/*
 * Splash screen that readies the app before its first real screen. onResume asks once for location
 * and storage permissions, then authenticateOrProceed either shows a strong-biometric prompt or
 * goes straight to proceed. After a short delay, proceed posts the signed config request that
 * ConfigResponseCallback handles. That callback, or the error dialog's neutral button, calls
 * openNextScreen, which picks the shop home, main home, verification or login screen and finishes
 * the splash. The destroyed flag is shared with the callbacks so they skip UI work once the
 * activity is gone.
 */
package id.te.bisabayar.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.LocationBaseActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import crypto.Hasher;

import app.data.ApiEndpoints;
import app.data.CustomerPrefs;
import app.data.RequestIdGenerator;
import app.data.SessionStore;

import id.te.bisabayar.activity.tokoonline.HomeTokoOnlineActivity;
import id.te.duniapulsaku.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import app.net.RequestSender;
import app.net.XmppClient;

import org.json.JSONObject;

import share.BitmapScaler;
import app.share.DialogUtil;

//melakukan sinkronisasi data aplikasi dengan data server
public class SplashActivity extends LocationBaseActivity {

    /**
     * Read by ConfigResponseCallback so that replies arriving after onDestroy do not show dialogs
     * or open screens.
     */
    boolean destroyed = false;
    /**
     * Set true by authenticateOrProceed so that later onResume calls, such as the one after the
     * system permission dialog closes, do not run the permission and authentication steps again.
     */
    private boolean permissionRequested = false;

    private AlertDialog permissionDialog;
    private ActivityResultLauncher permissionLauncher;
    private MaterialDialog errorDialog;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private CustomerPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        setContentView(R.layout.activity_splash);

        ((TextView) findViewById(R.id.versi)).setText("Versi "+balanceHelper.getAppVersion());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ImageView logoSplash = findViewById(R.id.logo_splash);
        // Memory and disk caching are both off, so the logo is fetched fresh on every launch. If
        // the download fails, the bundled logo_splash drawable is the error image set in
        // onLoadFailed.
        Glide.with(this).asBitmap().load(ApiEndpoints.route("https://android.server.example/images/"+getPackageName()+"_logo_splash.png")).apply(new RequestOptions().error(R.drawable.logo_splash).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new CustomViewTarget(logoSplash) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                try {
                    ((ImageView)getView()).setImageDrawable(errorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showBitmap((Bitmap) resource, transition);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {

            }

            // If setting the full-size bitmap throws, it retries once with the bitmap scaled to
            // the screen width and height; a second failure is only logged.
            public void showBitmap(Bitmap bitmap, Transition transition) {
                try {
                    ((ImageView)getView()).setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        int height = balanceHelper.getScreenHeight();
                        int width = balanceHelper.getScreenWidth();
                        Bitmap scaledBitmap = new BitmapScaler().scale(bitmap,width,height);
                        ((ImageView)getView()).setImageBitmap(scaledBitmap);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        session = CustomerPrefs.getInstance();
        Executor executor = ContextCompat.getMainExecutor(this);
        // Success goes on to proceed(). On an error or cancel the app closes, as the user is not let
        // in and no later resume shows the prompt again.
        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                proceed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                finish();
            }
        });
        // The authenticators passed to setAllowedAuthenticators must match the value given to
        // canAuthenticate in authenticateOrProceed. Otherwise a device could pass the check but be
        // refused by the prompt.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Otentikasi Sidik Jari")
                .setSubtitle("Pindai sidik jari Anda untuk melanjutkan")
                .setNegativeButtonText("Batal")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
        // The permission result is used only as a signal to continue; the granted map is not read.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed here; an exception while dismissing is only
        // logged.
        destroyed = true;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionRequested) {
            // With storage access already granted, location is switched on when available and the
            // flow continues without asking again.
            if (isPermissionCheckNeeded() && balanceHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (isLocationEnabled()) {
                    enableLocation();
                }
                authenticateOrProceed();
            } else {
                // When the system would show a rationale for any of the three permissions, an
                // explanation dialog is built once and reused on later resumes; its only button
                // launches the same permission request.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (showRationale) {
                    if (permissionDialog == null) {
                        String message = "<b>" + getString(R.string.app_name) + "</b> memerlukan izin akses:<br />&#8226; <b>Location (Lokasi)</b> untuk mencatat lokasi smartphone<br />&#8226; <b>Files and Media (File dan Media)</b> untuk penyimpanan data";
                        permissionDialog = new MaterialAlertDialogBuilder(this).setTitle("Permintaan izin akses").setMessage(balanceHelper.fromHtml(message)).setCancelable(false).setPositiveButton("Lanjut", this::onPermissionDialogConfirmed).create();
                        permissionDialog.setCanceledOnTouchOutside(false);
                        permissionDialog.setCancelable(false);
                    }
                    permissionDialog.show();
                } else {
                    permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        }
    }

    private void onPermissionResult(Map permissions) {
        // Continues whether or not the user granted the permissions; location is turned on only if
        // the check is needed and location is enabled.
        if (isPermissionCheckNeeded() && isLocationEnabled()) {
            enableLocation();
        }
        authenticateOrProceed();
    }

    private void authenticateOrProceed() {
        permissionRequested = true;
        // The prompt is used only when the user is logged in, has fingerprint login switched on
        // and the device reports strong biometrics available; otherwise the flow goes on without
        // it.
        boolean useBiometric = session.isLoggedIn() && session.isFingerprintActive() && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
        if (useBiometric) {
            biometricPrompt.authenticate(promptInfo);
        } else {
            proceed();
        }
    }

    private void proceed() {
        if (serverHelper.isOnline()) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Waits 3000 ms when the permission check applies and 1500 ms otherwise, then sends
            // the config request from the main thread.
            handler.postDelayed(() -> requestServerConfig(), isPermissionCheckNeeded() ? 3000L : 1500L);
        } else {
            // Without a connection the splash closes after a toast instead of retrying.
            DialogUtil.showNoInternetToast(this);
            finish();
        }
    }

    private void requestServerConfig() {
        String imei = balanceHelper.getDeviceName();
        String simSerial = balanceHelper.getDeviceBrand();
        String deviceId = balanceHelper.getDeviceId();
        String reqId = RequestIdGenerator.getInstance().generate();
        String time = "" + System.currentTimeMillis();
        // Any earlier XMPP state is cleared and encryption is switched on for this request; the
        // reply's server_encrypt value then replaces it.
        XmppClient.getInstance().reset();
        apiEndpoints.setServerEncrypt(true);
        HashMap data = new HashMap<>();
        data.put("req_id", reqId);
        data.put("time", time);
        data.put("server_id", "247");
        String pin = "SIGNATURE_KEY_PLACEHOLDER";
        // The signed string joins a fixed prefix, the request id, the timestamp, the pin, the
        // device name and the device id, separated by '#'. Its hash is sent with the same prefix.
        String sign = "61#" + reqId + "#" + time + "#" + pin + "#" + imei + "#" + deviceId;
        String signature = "61:" + Hasher.hash(sign);
        data.put("signature", signature);
        data.put("device_android_id", deviceId);
        data.put("device_imei", imei);
        data.put("device_os_name", "android");
        data.put("device_os_version", "" + Build.VERSION.SDK_INT);
        // Latitude and longitude are read from LocationBaseActivity's static fields at the moment
        // this request is built.
        data.put("device_lat", LocationBaseActivity.latitude);
        data.put("device_long", LocationBaseActivity.longitude);
        data.put("device_model", Build.MODEL + " " + Build.DEVICE);
        data.put("device_sim_id", balanceHelper.getDeviceModel());
        data.put("device_sim_serial", simSerial);
        data.put("app_version", balanceHelper.getAppVersion());
        data.put("login_slide_version", "1.0");
        data.put("login_info_version", "1.0");
        data.put("dashboard_slide_version", "1.0");
        data.put("dashboard_product_version", "1.0");
        data.put("dashboard_info_version", "1.0");
        // The reply goes to ConfigResponseCallback, which keeps this activity to update endpoints
        // and choose the next screen.
        new RequestSender().requestAsync(this.context, ApiEndpoints.route("https://api.server.example/api_android_main_route.php"), data, new ConfigResponseCallback(this));
    }

    private void onPermissionDialogConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Each call replaces the errorDialog field, so onDestroy dismisses only the most recent
     * dialog. Close finishes the activity, retry reruns proceed with its online check and delay,
     * and the neutral button skips the config and opens the next screen.
     */
    final void showErrorDialog(String message) {
        errorDialog = new MaterialDialog.Builder(this).cancelable(false).canceledOnTouchOutside(false).title("Terjadi Kesalahan").content(message).negativeText("Tutup").positiveText("Coba Lagi").neutralText("Abaikan peringatan, tetap masuk").negativeColor(this.getResources().getColor(R.color.abu_757575)).positiveColor(this.getResources().getColor(R.color.abu_757575)).neutralColor(this.getResources().getColor(R.color.abu_757575)).onNegative((dialog, action) -> onErrorExit(dialog, action)).onPositive((dialog, action) -> onErrorRetry(dialog, action)).onNeutral((dialog, action) -> onErrorIgnore(dialog, action)).show();
    }

    private void onErrorExit(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        finish();
    }

    private void onErrorRetry(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        proceed();
    }

    private void onErrorIgnore(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        try {
            // An empty JSON object has no page_startup, so routing falls back to the login-state
            // choice in openNextScreen.
            openNextScreen(new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
            this.showErrorDialog(e.getMessage());
        }
    }

    final void openNextScreen(JSONObject json) {
        Class<?> screen;
        // Example: page_startup "ECommerce" matches case-insensitively and opens the shop home; a
        // missing key gives an empty string and falls to the checks below.
        String startup = json.optString("page_startup", "");
        if (startup.equalsIgnoreCase("ecommerce")) {
            screen = HomeTokoOnlineActivity.class;
        } else {
            // Logged-in users go to HomeActivity, users awaiting verification to
            // VerifikasiActivity, and everyone else to AuthActivity.
            screen = session.isLoggedIn() ? HomeActivity.class : (SessionStore.getInstance().isWaitingVerification() ? VerifikasiActivity.class : AuthActivity.class);
        }
        // The splash's own intent extras are copied across so data it was started with reaches the
        // next screen, and finishing removes the splash from the back stack.
        Intent intent = new Intent(this, screen).putExtras(this.getIntent());
        this.startActivity(intent);
        this.finish();
    }
}
