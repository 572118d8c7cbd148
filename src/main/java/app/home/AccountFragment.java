/*
 * Builds the account screen, which shows the member's profile, balance and agent/transaction
 * figures read from the stored preferences (`prefs`). When the fragment is created online, it
 * draws the cached profile and then requests fresh account data. On success it writes each
 * returned field into `prefs`, broadcasts a local "notif-baru" intent and redraws everything from
 * `prefs`. Offline, it only redraws from what is already stored. The logout button sends a logout
 * request; whatever the reply, it clears stored data except a remembered login, cancels all
 * WorkManager work and returns to AuthActivity. The other buttons open settings screens.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.AturPinActivity;
import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.GantiPasswordActivity;
import id.te.bisabayar.activity.KodeQrSayaActivity;
import id.te.bisabayar.activity.PenyimpananActivity;
import id.te.bisabayar.activity.SettingPrinterActivity;
import id.te.bisabayar.activity.SidikJariActivity;
import id.te.duniapulsaku.R;

import org.json.JSONObject;

import api.ApiErrorHandler;

/**
 * The suppression is needed because the labels are built by string concatenation, such as "Rp "
 * plus a formatted number, rather than from resources.
 */
@SuppressLint({"SetTextI18n"})
public class AccountFragment extends BaseFragment implements View.OnClickListener {
    // These views are bound once in createContentView and are never reassigned. onClick relies on
    // that, because it tells the buttons apart by comparing the clicked view's identity with these
    // fields.
    private TextView nameText;
    private TextView memberIdText;
    private TextView balanceText;
    private TextView pointsText;
    private TextView newAgentsText;
    private TextView bonusText;
    private TextView debtText;
    private TextView topupCountText;
    private TextView topupAmountText;
    private TextView sendCountText;
    private TextView sendAmountText;
    private TextView receiveCountText;
    private TextView receiveAmountText;
    private TextView totalAgentsText;
    private TextView addressText;
    private View logoutButton;
    private View editButton;
    private View storageButton;
    private View printerButton;
    private View pinButton;
    private View passwordButton;
    private View qrButton;
    private View fingerprintButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached (attachToRoot false) and returned at the end of this
        // method.
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        this.nameText = (TextView) v.findViewById(R.id.name);
        this.memberIdText = (TextView) v.findViewById(R.id.id_member);
        this.addressText = (TextView) v.findViewById(R.id.alamat);
        this.balanceText = (TextView) v.findViewById(R.id.saldo);
        this.pointsText = (TextView) v.findViewById(R.id.poin);
        this.editButton = v.findViewById(R.id.edit);
        this.logoutButton = v.findViewById(R.id.logout);
        this.bonusText = (TextView) v.findViewById(R.id.bonus);
        this.debtText = (TextView) v.findViewById(R.id.hutang);
        this.newAgentsText = (TextView) v.findViewById(R.id.agen_baru);
        this.totalAgentsText = (TextView) v.findViewById(R.id.total_agen);

        this.topupCountText = (TextView) v.findViewById(R.id.jumlah_topup);
        this.topupAmountText = (TextView) v.findViewById(R.id.omset_topup);
        this.sendCountText = (TextView) v.findViewById(R.id.jumlah_kirim_saldo);
        this.sendAmountText = (TextView) v.findViewById(R.id.omset_kirim_saldo);
        this.receiveCountText = (TextView) v.findViewById(R.id.jumlah_terima_saldo);
        this.receiveAmountText = (TextView) v.findViewById(R.id.omset_terima_saldo);

        qrButton = v.findViewById(R.id.v_atur_qrcode);
        pinButton = v.findViewById(R.id.v_atur_pin);
        printerButton = v.findViewById(R.id.v_atur_printer);
        passwordButton = v.findViewById(R.id.v_ganti_password);
        storageButton = v.findViewById(R.id.v_penyimpanan);
        fingerprintButton = v.findViewById(R.id.v_sidik_jari);

        // All eight clickable views share this fragment as their listener, and onClick dispatches
        // on which one was tapped.
        qrButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        pinButton.setOnClickListener(this);
        printerButton.setOnClickListener(this);
        passwordButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        fingerprintButton.setOnClickListener(this);

        TextView versionText = (TextView) v.findViewById(R.id.versi);
        versionText.setText("v " + uiHelper.getAppVersion());

        // Offline, nothing is requested and the screen shows whatever values the last successful
        // sync stored.
        if (!activityHelper.isOnline()) {
            DialogUtil.showNoInternetToast(context);
            refreshAll();
        } else {
            // The cached profile is drawn before the request so the screen is not blank while it
            // runs. Balances are drawn by onResume, which runs after this method.
            showProfile();
            // This progress message is dismissed by hideProgress in both onSuccess and onFailure.
            showMessage("Sinkronisasi data, mohon tunggu sebentar..");
            RequestSender agent = new RequestSender();
            agent.requestAsync(
                    context,
                    ApiEndpoints.getInstance().getAccountUrl(),
                    new RequestParamsBuilder(context).buildRequest("account"),
                    new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                hideProgress();
                                // An error_code of 0 means the account data is present. Any other
                                // code is passed to ApiErrorHandler and the stored values are left
                                // alone.
                                int errorCode = response.getInt("error_code");
                                if (errorCode == 0) {
                                    // Each getString throws if its key is missing. The catch below
                                    // then stops the remaining writes, so keys written before the
                                    // missing one keep their new values and later keys keep their
                                    // old ones.
                                    JSONObject account = response.getJSONObject("account");
                                    prefs.putString("saldo", account.getString("saldo"));
                                    prefs.putString("id_member", account.getString("id_member"));
                                    prefs.putString("nama", account.getString("nama"));
                                    prefs.putString("alamat", account.getString("alamat"));
                                    prefs.putString("status", account.getString("status"));
                                    prefs.putString("bonus", account.getString("bonus"));
                                    prefs.putString("hutang", account.getString("hutang"));
                                    prefs.putString("agen_baru", account.getString("agen_baru"));
                                    prefs.putString("total_agen", account.getString("total_agen"));
                                    prefs.putString("jumlah_topup", account.getString("jumlah_topup"));
                                    prefs.putString("omset_topup", account.getString("omset_topup"));
                                    prefs.putString("jumlah_kirim_saldo", account.getString("jumlah_kirim_saldo"));
                                    prefs.putString("omset_kirim_saldo", account.getString("omset_kirim_saldo"));
                                    prefs.putString("jumlah_terima_saldo", account.getString("jumlah_terima_saldo"));
                                    prefs.putString("omset_terima_saldo", account.getString("omset_terima_saldo"));
                                    prefs.putString("total_poin", account.getString("total_poin"));
                                    prefs.putString("nama_upline", account.getString("nama_upline"));
                                    // The extra set to true tells any receiver registered for
                                    // "notif-baru" that the stored balance has just changed.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notif-baru").putExtra("notif-extra-new-saldo", true));
                                    // This redraw reads the values just written above, so it must
                                    // come after all the putString calls.
                                    refreshAll();
                                } else {
                                    ApiErrorHandler.handle(context, response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A missing key or a non-numeric error_code reaches this point,
                                // and the exception message is shown as a toast.
                                ToastUtil.showInfo(context, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            // On a network failure the progress is dismissed and the screen keeps
                            // showing the cached values.
                            hideProgress();
                            ToastUtil.showInfo(context, message);
                        }
                    }
            );

        }

        return v;
    }

    // clears the session but keeps a remembered login
    private void logout() {
        // The remember-me values are read before prefs.clear(), because the clear wipes them too.
        // They are written back only when remember-me was on, so a remembered login can still
        // prefill the login form.
        boolean remember = prefs.isRememberMe();
        String username = prefs.getUsername();
        String password = prefs.getSavedPassword();
        int length = prefs.getPasswordLength();
        prefs.clear();
        if (remember) {
            prefs.putString("username", username);
            prefs.setSavedPassword(password);
            prefs.setPasswordLength(length);
            prefs.setRememberMe(true);
        }
        // cancelAllWork cancels all work enqueued through this app's WorkManager, so background
        // jobs from the old session do not keep running.
        WorkManager.getInstance(context).cancelAllWork();

        // The host activity is finished after starting AuthActivity, so Back cannot return to the
        // logged-out account screen.
        startActivity(new Intent(context, AuthActivity.class));
        getActivity().finish();
    }

    private void showBalances() {
        // Saldo and total points are prefixed with an empty string to turn the getter results into
        // Strings before formatting. The other getters are passed to formatNumber directly.
        this.balanceText.setText("Rp " + uiHelper.formatNumber("" + prefs.getSaldo()));
        this.pointsText.setText(uiHelper.formatNumber("" + prefs.getTotalPoin()));
        this.bonusText.setText("Rp " + uiHelper.formatNumber(prefs.getBonus()));
        this.debtText.setText("Rp " + uiHelper.formatNumber(prefs.getDebt()));
        this.newAgentsText.setText(uiHelper.formatNumber(prefs.getNewAgent()));
        this.totalAgentsText.setText(uiHelper.formatNumber(prefs.getTotalAgen()));
        // The count labels show a formatted number without the "Rp " prefix, while the amount
        // (omset) labels carry it.
        this.topupCountText.setText(uiHelper.formatNumber(prefs.getTopupAmount()));
        this.topupAmountText.setText("Rp " + uiHelper.formatNumber(prefs.getOmsetTopup()));
        this.sendCountText.setText(uiHelper.formatNumber(prefs.getSaldoSendAmount()));
        this.sendAmountText.setText("Rp " + uiHelper.formatNumber(prefs.getOmsetSendSaldo()));
        this.receiveCountText.setText(uiHelper.formatNumber(prefs.getSaldoReceiveAmount()));
        this.receiveAmountText.setText("Rp " + uiHelper.formatNumber(prefs.getOmsetReceiveSaldo()));
    }

    // refreshAll is used wherever both the profile and the figures must be redrawn, namely after a
    // successful sync and on the offline path.
    private void refreshAll() {
        showProfile();
        showBalances();
    }

    @Override
    public void onResume() {
        // Only the balances are redrawn on resume. The profile is redrawn only by
        // createContentView's paths, so figures changed while another screen was open appear on
        // return.
        super.onResume();

        showBalances();
    }

    private void showProfile() {
        this.nameText.setText(prefs.getName());
        this.memberIdText.setText(prefs.getMemberId());
        this.addressText.setText(prefs.getAddress());
    }

    @Override
    public void onClick(View view) {
        // The edit button only shows the "coming soon" text from AppConfig.
        if (view == editButton) {
            ToastUtil.showInfo(context, AppConfig.getInstance().getInfoComingSoon());
        } else if (view == logoutButton) {
            // Logout requires connectivity. Offline, a toast is shown and nothing is cleared.
            if (!activityHelper.isOnline()) {
                DialogUtil.showNoInternetToast(context);
            } else {
                showMessage("Proses logout..");
                RequestSender logoutSender = new RequestSender();
                logoutSender.requestAsync(
                        context,
                        ApiEndpoints.getInstance().getLogoutUrl(),
                        new RequestParamsBuilder(context).buildRequest("logout"),
                        new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    hideProgress();
                                    // The response body is not inspected; any successful reply
                                    // leads straight to local logout.
                                    logout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showInfo(context, e.getMessage());

                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                try {
                                    hideProgress();
                                    // A failed request also runs logout(), so local data is
                                    // cleared even when the server never acknowledged the logout.
                                    logout();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showInfo(context, e.getMessage());
                                }
                            }
                        }
                );
            }
        } else if (view == pinButton) {
            // The remaining buttons each open their settings screen on top of the current activity
            // without finishing it.
            startActivity(new Intent(context, AturPinActivity.class));
        } else if (view == printerButton) {
            startActivity(new Intent(context, SettingPrinterActivity.class));
        } else if (view == passwordButton) {
            startActivity(new Intent(context, GantiPasswordActivity.class));
        } else if (view == qrButton) {
            startActivity(new Intent(context, KodeQrSayaActivity.class));
        } else if (view == storageButton) {
            startActivity(new Intent(context, PenyimpananActivity.class));
        } else if (view == fingerprintButton) {
            startActivity(new Intent(context, SidikJariActivity.class));
        }
    }

}
