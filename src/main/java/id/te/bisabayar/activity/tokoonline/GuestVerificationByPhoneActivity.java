/*
 * Verifies a guest's phone number with a code. On open it asks the server to send a code for the
 * "phone" extra (check false), and every such reply starts a 60-second countdown that keeps the
 * resend button disabled. Pressing verify sends the typed code with check true; an "ok" reply
 * stores the session token in GuestPrefs with the phone number as id and name, then the info
 * dialog closes the screen.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.chaos.view.PinView;

import app.prefs.GuestPrefs;
import api.ApiHelper;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class GuestVerificationByPhoneActivity extends BaseActivity implements View.OnClickListener {
    private PinView pinInput;
    private Button resendButton;
    private Button verifyButton;

    private ApiHelper verifyApi;
    private String phoneNumber;
    private CountDownTimer resendCountdown;

    /**
     * The listener is removed and the button disabled for the whole countdown, and both are
     * restored in onFinish, so no second request can start meanwhile.
     */
    private void startResendCountdown(int seconds) {
        resendButton.setOnClickListener(null);
        resendButton.setEnabled(false);

        // A countdown still running is replaced, so only one is ever left to cancel.
        if (resendCountdown != null) resendCountdown.cancel();
        // The length is seconds × 1000 ms with a tick every second; 60 gives 60 000 ms.
        resendCountdown = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onFinish() {
                resendButton.setOnClickListener(GuestVerificationByPhoneActivity.this);
                resendButton.setEnabled(true);
                resendButton.setText("Kirim Ulang Kode");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into zero-padded minutes and seconds; for example 75
                // 400 ms gives 75 s, then 1 minute and 15 seconds, shown as "01:15", and 9 s shows
                // "00:09".
                long second = (millisUntilFinished / 1000);

                long minutes = second / 60;
                second -= minutes * 60;

                String secondLabel = (second >= 10) ? "" + second : "0" + second;
                String minutesLabel = (minutes >= 10) ? "" + minutes : "0" + minutes;

                resendButton.setText("Kirim Ulang Kode  " + minutesLabel + ":" + secondLabel);
            }
        }.start();
    }

    private void finishOnDismiss(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * check true means a code is being verified; false means a new code was requested.
     */
    private void handleVerifyResponse(boolean check,
                                      JSONObject json) throws JSONException {

        // Every request-mode reply restarts the countdown before its code is read, even when the
        // server refused.
        if (!check) {
            startResendCountdown(60);
        }

        // A code other than "ok" shows nothing in either mode.
        if (json.getString("code").equalsIgnoreCase("ok")) {
            JSONObject data = json.getJSONObject("data");
            String info = data.getString("info");

            if (check) {
                GuestPrefs guestPrefs = GuestPrefs.getInstance();
                // Both id and name are set to the phone number, and "phone" is recorded as the
                // method used.
                guestPrefs.setToken(data.getString("token_session"));
                guestPrefs.setId(phoneNumber);
                guestPrefs.setName(phoneNumber);
                guestPrefs.setUsing("phone");

                ToastUtil.showInfo(context, info, this::finishOnDismiss);
            } else {
                ToastUtil.showInfo(context, info);
            }
        }
    }

    /**
     * In request mode the code argument is an empty string, so the same call serves both sending
     * and checking.
     */
    private void requestVerification(boolean check) {
        if (serverHelper.isOnline()) {
            verifyApi.login("phone",
                    "",
                    phoneNumber,
                    (check) ? pinInput.getText().toString() : "",
                    json -> handleVerifyResponse(check, json)
            );

        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == resendButton) {
            if (serverHelper.isOnline()) {
                requestVerification(false);

            } else {
                DialogUtil.showNoInternetToast(this);
            }

        } else if (view == verifyButton) {
            // Only an empty input is rejected; a shorter code than the six slots is still sent.
            if (pinInput.getText().length() == 0) {
                DialogUtil.showToast(context, "Silakan masukkan kode verifikasi");
                return;
            }

            requestVerification(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_verification_by_phone);
        setTitle("Verifikasi");

        verifyApi = new ApiHelper(this);
        phoneNumber = getIntent().getStringExtra("phone");

        resendButton = findViewById(R.id.kirim_ulang_kode);
        verifyButton = findViewById(R.id.verifikasi);
        pinInput = findViewById(R.id.kode_verifikasi);

        verifyButton.setVisibility(View.VISIBLE);
        pinInput.setCursorVisible(true);
        // The PinView shows six code slots.
        pinInput.setItemCount(6);

        // The resend button works until a code request starts the countdown, so a first request
        // that fails or gets no reply can be sent again.
        resendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        // The first code is requested automatically when the screen opens.
        requestVerification(false);
    }

    @Override
    protected void onDestroy() {
        // A running countdown must not keep updating this closed screen.
        if (resendCountdown != null) resendCountdown.cancel();
        super.onDestroy();
    }
}
