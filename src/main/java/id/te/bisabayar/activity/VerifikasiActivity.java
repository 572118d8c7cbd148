/*
 * Verification step of login. It reads the user, password, remember-me flag and an sms_token JSON
 * from a pending session in SessionStore, or else from the intent extras, and sets up the code
 * form that JSON describes. Verify and resend both call SessionController.login again, with the
 * typed code or an empty one. The callback then either ends login, applies new token info and
 * restarts the resend countdown, or asks the user to pick a verification method and retries with
 * it. Back and the home arrow clear the session and return to AuthActivity.
 */
package id.te.bisabayar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import base.LocationBaseActivity;

import app.data.SessionStore;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

import app.net.SessionController;

import org.json.JSONArray;
import org.json.JSONObject;

import app.share.DialogUtil;
import app.share.ToastUtil;

@SuppressLint({"SetTextI18n"})
public class VerifikasiActivity extends LocationBaseActivity implements View.OnClickListener {
    private Bundle extras;
    private String user;
    private String password;
    private boolean rememberMe;
    private String keyBefore;
    private String keyAfter;
    // Required code length taken from token_digit. It is 0 until token info is applied, and verify
    // goes on only when the typed code has exactly this many characters.
    private int tokenDigit = 0;
    // A single countdown shared by every token update. It is cancelled before each restart and in
    // onDestroy.
    private CountDownTimer resendTimer;
    private Button resendButton, verifyButton;
    private PinView pinView;
    private View readonlyNoticeView;
    private TextView customerInfoView;
    private ArrayList smsNumbers;

    // Clearing SessionStore drops the pending verification, so onCreate will not restore it later.
    // The current extras are passed on to AuthActivity.
    private void goToAuth() {
        SessionStore.getInstance().clear();
        startActivity(new Intent(this, AuthActivity.class).putExtras(extras));
        finish();
    }

    // If any key is missing, the catch toasts and the steps after that key do not run, including
    // the countdown.
    private void applyVerificationInfo(JSONObject json) {
        try {
            keyBefore = json.getString("key_before");
            keyAfter = json.getString("key_after");
            boolean readonly = json.getBoolean("is_readonly");
            tokenDigit = json.getInt("token_digit");
            int tokenWaitSeconds = json.getInt("token_wait");
            customerInfoView.setText(json.getString("customer_info"));
            JSONArray smsListJson = json.getJSONArray("list_sms_number");
            smsNumbers = new ArrayList();

            for(int x = 0; x < smsListJson.length(); ++x) {
                smsNumbers.add(smsListJson.getString(x));
            }

            // When is_readonly is true, the code cannot be typed or submitted and only resend is
            // left. Otherwise the notice, the button and the input are enabled.
            if (readonly) {
                readonlyNoticeView.setVisibility(View.GONE);
                verifyButton.setVisibility(View.GONE);
                pinView.setCursorVisible(false);
                pinView.setEnabled(false);
            } else {
                readonlyNoticeView.setVisibility(View.VISIBLE);
                verifyButton.setVisibility(View.VISIBLE);
                pinView.setCursorVisible(true);
                pinView.setEnabled(true);
            }

            // The PinView box count follows the digit count from the server.
            pinView.setItemCount(tokenDigit);

            startResendCountdown(tokenWaitSeconds);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showInfo(this, e.getMessage());
        }

    }

    private void startResendCountdown(int tokenWaitSeconds) {
        // The resend button is disabled and loses its listener for the wait. onFinish gives both
        // back.
        resendButton.setOnClickListener(null);
        resendButton.setEnabled(false);

        try {
            if (resendTimer != null) {
                resendTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, token_wait 90 gives a 90000 ms countdown that ticks each second. A tick at
        // 89000 ms gives 89 seconds, which is 1 minute 29, shown as 01:29.
        resendTimer = new CountDownTimer(1000L * tokenWaitSeconds, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsRemaining = millisUntilFinished / 1000L;
                long minutes = secondsRemaining / 60L;
                secondsRemaining = secondsRemaining % 60L;
                String minutesText = minutes < 10L ? "0" + minutes : "" + minutes;
                String secondsText = secondsRemaining < 10L ? "0" + secondsRemaining : "" + secondsRemaining;
                resendButton.setText("Kirim Ulang Kode  " + minutesText + ":" + secondsText);
            }

            @Override
            public void onFinish() {
                resendButton.setOnClickListener(VerifikasiActivity.this);
                resendButton.setEnabled(true);
                resendButton.setText("Kirim Ulang Kode");
            }
        }.start();
    }

    // Called with both arguments empty for a resend, with the typed code for verify, and with a
    // method key once the user picks one. Each call runs the whole login again with the stored
    // credentials and the current location.
    private void requestVerification(String tokenInput, String selectedMethod) {
        if (serverHelper.isOnline()) {
            SessionController sessionController = new SessionController(context);
            SessionController.LoginCallback loginCallback = new SessionController.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    // The pending verification is cleared once login succeeds.
                    SessionStore.getInstance().clear();
                    // When the caller set finish_only_when_success, only this screen closes.
                    // Otherwise Home is opened first.
                    if (extras == null || !extras.getBoolean("finish_only_when_success")) {
                        startActivity(new Intent(context, HomeActivity.class));
                    }
                    finish();
                }

                @Override
                public void onSmsTokenRequired(JSONObject tokenInfo) {
                    // Saves the new token info so that reopening this screen restores it, then
                    // updates the form and the countdown.
                    SessionStore.getInstance().setSmsToken(tokenInfo.toString());
                    applyVerificationInfo(tokenInfo);
                }

                @Override
                public void onMethodSelectionRequired(JSONArray methods) {
                    if (methods != null && methods.length() > 0) {
                        try {
                            final ArrayList methodKeys = new ArrayList<>();
                            CharSequence[] methodLabels = new CharSequence[methods.length()];

                            for(int i = 0; i < methods.length(); ++i) {
                                JSONObject method = methods.getJSONObject(i);
                                methodKeys.add(method.getString("key"));
                                methodLabels[i] = method.getString("value");
                            }

                            // which is the index of the tapped row. It matches methodKeys because
                            // both lists are filled in the same loop.
                            DialogInterface.OnClickListener pickMethod = (dialog, which) -> {
                                requestVerification("", (String) methodKeys.get(which));
                            };
                            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(context);
                            // The dialog cannot be dismissed by Back or an outside touch. Only
                            // Batal or picking an item closes it.
                            Dialog methodDialog = alertBuilder.setTitle("Pilih metode verifikasi")
                                    .setItems(methodLabels, pickMethod)
                                    .setCancelable(false)
                                    .setNegativeButton("Batal", null)
                                    .create();
                            methodDialog.setCanceledOnTouchOutside(false);
                            methodDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showError(context, "Error menyiapkan daftar metode verifikasi\n" + e.getMessage());
                        }

                    } else {
                        ToastUtil.showInfo(context, "Maaf pilihan metode verifikasi tidak tersedia, silakan coba lagi nanti atau hubungi tim IT Anda");
                    }
                }
            };
            sessionController.login(user, password, getLatitude(), getLongitude(), rememberMe, tokenInput, selectedMethod, loginCallback);
        } else {
            DialogUtil.showNoInternetToast(context);
        }
    }

    @Override
    public void onClick(View view) {
        // Only verifyButton gets this listener in onCreate. resendButton gets it when the
        // countdown finishes.
        if (view == resendButton) {
            requestVerification("", "");
        } else if (view == verifyButton) {
            if (pinView.getText().toString().length() == tokenDigit) {
                requestVerification(pinView.getText().toString(), "");
            } else {
                ToastUtil.showInfo(this, "Silakan masukkan kode verifikasi sesuai digit");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verifikasi);
        this.setTitle("Verifikasi");
        this.extras = this.getIntent().getExtras();
        this.resendButton = this.findViewById(R.id.kirim_ulang_kode);
        this.verifyButton = this.findViewById(R.id.verifikasi);
        this.pinView = this.findViewById(R.id.kode_verifikasi);
        this.readonlyNoticeView = this.findViewById(R.id.keterangan_readonly_false);
        this.customerInfoView = this.findViewById(R.id.customer_info);
        this.verifyButton.setOnClickListener(this);
        // The extras fall back to an empty Bundle, so the puts below and goToAuth do not work on
        // null.
        if (this.extras == null) {
            this.extras = new Bundle();
        }

        try {
            SessionStore session = SessionStore.getInstance();
            // a pending verification from an earlier session takes precedence over the intent extras
            if (session.isWaitingVerification()) {
                this.extras.putString("user", session.getUser());
                this.extras.putString("password", session.getPassword());
                this.extras.putBoolean("remember_me", session.isRememberMe());
                this.extras.putString("sms_token", session.getSmsToken());
            }

            this.user = this.extras.getString("user");
            this.password = this.extras.getString("password");
            // Remember-me defaults to true when the extra is absent.
            this.rememberMe = this.extras.getBoolean("remember_me", true);
            // If sms_token cannot be parsed, the catch below toasts and the form stays
            // unconfigured, with no countdown.
            JSONObject smsTokenJson = new JSONObject(this.extras.getString("sms_token"));
            this.applyVerificationInfo(smsTokenJson);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showInfo(this, "Maaf gagal melakukan verifikasi, silakan coba lagi nanti\n" + e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Cancelling stops further ticks from updating the button after the activity is gone.
            if (this.resendTimer != null) {
                this.resendTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes to the auth screen and ends the pending
        // verification.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goToAuth();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app-bar home arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            this.goToAuth();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
