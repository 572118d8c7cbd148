/*
 * Balance-transfer screen built on MemberPickerActivity. The user picks or types a member, and a
 * typed id becomes the target only after the server check succeeds. Submitting checks the member
 * and the amount, asks for confirmation, gets a PIN through PinVerifier, logs the transfer message
 * locally without the PIN, and sends it with the PIN to the chat endpoint. TransferResultCallback
 * handles the reply. The header balance comes from preferences and is refreshed on resume, on a
 * notif-baru broadcast flagged with a new saldo, and after a successful transfer. targetId and
 * targetName are cleared whenever the member input changes.
 */
package id.te.bisabayar.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.ApiErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.data.AppDatabase;
import app.data.AppConfig;

import id.te.duniapulsaku.R;

import java.math.BigInteger;
import java.util.HashMap;

import app.net.PinVerifier;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import org.json.JSONObject;

import app.share.DialogUtil;
import app.share.ToastUtil;

@SuppressLint({"InflateParams"})
public class TransferSaldoActivity extends MemberPickerActivity {
    // Package-visible so that TransferResultCallback can clear it after a successful transfer.
    EditText nominalField;
    // Id of the confirmed target member. While it is null or empty, onSubmitClick refuses to go
    // on.
    private String targetId;
    private String targetName;
    private TextView balanceText, memberIdText, memberNameText, memberBalanceText;
    private View memberInfoCard;
    // Refreshes the header only for notif-baru intents that carry notif-extra-new-saldo set to
    // true. It is registered in createExtraView and unregistered in onDestroy.
    private BroadcastReceiver saldoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("notif-baru".equalsIgnoreCase(intent.getAction()) && intent.getBooleanExtra("notif-extra-new-saldo", false)) {
                refreshBalance();
            }
        }
    };

    private void sendTransfer(BigInteger jumlah, String pin) {
        if (!serverHelper.isOnline()) {
            DialogUtil.showNoInternetToast(context);
            return;
        }
        showProcessingDialog();
        // Fills the configured transfer template. A target of " M01 " with amount 5000 puts M01
        // and 5000 in place of {tujuan} and {jumlah}, while {pin} stays as it is in the logged
        // copy.
        String chatMsg = AppConfig.getInstance().getTransfer()
                .replace("{tujuan}", targetId.trim())
                .replace("{jumlah}", "" + jumlah);
        // the chat history keeps the message without the PIN filled in
        AppDatabase.getInstance().insertChat(chatMsg, balanceHelper.getCurrentDateTime(), preferences.getUsername(), "trx");

        HashMap params = new RequestParamsBuilder(context).buildRequest("chat");
        // The PIN is put into the template only in the copy sent to the server.
        params.put("msg", chatMsg.replace("{pin}", pin));
        new RequestSender().requestAsync(this, apiEndpoints.getChatUrl(), params, new TransferResultCallback(this));
    }

    private void confirmTransfer(final BigInteger jumlah, MaterialDialog dialog, DialogAction action) {
        // The dialog and action arguments are not used. The transfer starts only when PinVerifier
        // hands a PIN to the lambda.
        PinVerifier.getAuthToken(context, pin -> sendTransfer(jumlah, pin));
    }

    private void onSubmitClick(View view) {
        // The amount stays zero when the field is empty or not an integer, so the positive-amount
        // check below rejects it.
        BigInteger amount = new BigInteger("0");
        try {
            amount = new BigInteger(nominalField.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (serverHelper.isOnline()) {
            // Checks run in order: member input, then a checked member, then a positive amount;
            // each failure shows its own message and stops.
            if (isMemberInputEmpty()) {
                ToastUtil.showInfo(context, "Silakan cari member terlebih dahulu");
            } else if (TextUtils.isEmpty(targetId)) {
                ToastUtil.showInfo(context, "Silakan lakukan cek member terlebih dahulu");
            } else if (amount.signum() > 0) {
                // The confirmation shows the formatted amount and the trimmed target id and name
                // in bold. A signed-in user sees something like Rp plus the formatted 50000, then
                // Tujuan with the id and the name in brackets.
                String message = "Transfer <b>Rp " + balanceHelper.formatNumber(amount + "") + "</b><br>Tujuan <b>" + targetId.trim() + " (" + targetName.trim() + ")</b> ?";
                Spanned styled;
                // The Html.fromHtml form that takes a mode flag exists only from API 24 (N), so
                // older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    styled = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    styled = Html.fromHtml(message);
                }

                // The lambda needs an effectively final copy, because amount is reassigned inside
                // the try above.
                BigInteger finalAmount = amount;
                new MaterialDialog.Builder(context).title("Konfirmasi").content(styled).negativeText("Batal").positiveText("YA").onPositive((dialog, action) -> {
                    confirmTransfer(finalAmount, dialog, action);
                }).show();
            } else {
                ToastUtil.showInfo(context, "Silakan masukan nominal transfer");
            }
        } else {
            DialogUtil.showNoInternetToast(context);
        }
    }

    private void onTopupClick(View view) {
        startActivity(new Intent(context, DepositActivity.class));
    }

    @Override
    protected void onMemberSelected(boolean verified, String memberId, String memberName, double balance) {
        if (TextUtils.isEmpty(memberId)) {
            ToastUtil.showInfo(context, "Silakan cari member terlebih dahulu");
            return;
        }
        // A picked member is the target at once; a typed id has none until the server check
        // succeeds and sets both from the server's values.
        targetId = verified ? memberId : "";
        targetName = verified ? memberName : "";
        if (verified) {
            memberInfoCard.setVisibility(View.VISIBLE);
            memberIdText.setText(memberId);
            memberNameText.setText(memberName);
            // A NaN balance is shown as a masked string instead of being formatted.
            memberBalanceText.setText("Rp " + (Double.isNaN(balance) ? "*********" : balanceHelper.formatNumber(balance + "")));
            return;
        }
        // A typed id hides any earlier card until the server confirms the new member.
        memberInfoCard.setVisibility(View.GONE);
        if (!serverHelper.isOnline()) {
            DialogUtil.showNoInternetToast(this);
            return;
        }
        showProcessingDialog();
        // The typed id goes out as tujuan. On success the target id, name and balance are taken
        // from the server's result, not from the input.
        HashMap params = new RequestParamsBuilder(this).buildRequest("check_member");
        params.put("tujuan", memberId);
        new RequestSender().requestAsync(this, apiEndpoints.getCheckMemberUrl(), params, new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    dismissLoadingDialog();
                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // optJSONObject gives null if result is missing, and the getString call
                        // then throws into the catch toast below.
                        targetId = result.getString("id_member");
                        targetName = result.getString("nama");
                        memberInfoCard.setVisibility(View.VISIBLE);
                        memberIdText.setText(targetId);
                        memberNameText.setText(targetName);
                        memberBalanceText.setText("Rp " + balanceHelper.formatNumber(result.getString("saldo")));
                    } else {
                        ApiErrorHandler.handle(context, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showInfo(context, e.getMessage());
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                ToastUtil.showInfo(context, errorMsg);
            }
        });
    }

    public void refreshBalance() {
        try {
            // A formatting failure is only logged, so the previous header text stays.
            balanceText.setText("Rp " + balanceHelper.formatNumber(preferences.getSaldo() + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saldoReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the screen returns to the foreground, so the header matches the
        // stored saldo.
        refreshBalance();
    }

    @Override
    protected View createExtraView(LinearLayout container) {
        setTitle("Transfer Saldo");
        View transferView = getLayoutInflater().inflate(R.layout.activity_transfer_saldo, container, false);

        memberIdText = transferView.findViewById(R.id.info_id_member);
        memberNameText = transferView.findViewById(R.id.info_nama_member);
        memberBalanceText = transferView.findViewById(R.id.info_saldo_member);
        memberInfoCard = transferView.findViewById(R.id.card_detail_member);
        nominalField = transferView.findViewById(R.id.nominal);
        LinearLayout memberFormContainer = transferView.findViewById(R.id.form_downline_baru);

        // The inherited member search form is taken out of its default place by removeMemberForm
        // and added to this layout's container.
        LinearLayout memberSearchForm = getMemberFormLayout();
        removeMemberForm();
        memberFormContainer.addView(memberSearchForm);
        showSearchMember();
        setMemberLabel("Member");
        // This watcher keeps a confirmed target from staying attached to an edited input.
        addMemberTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a changed member input invalidates the previously checked member
                if (!TextUtils.isEmpty(targetId)) {
                    targetId = "";
                    targetName = "";
                    memberInfoCard.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        transferView.findViewById(R.id.submit_transfer).setOnClickListener(v -> {
            onSubmitClick(v);
        });
        // The balance and top-up view goes into the app bar. balanceText is found here, and
        // refreshBalance writes to it.
        View balanceActionView = getLayoutInflater().inflate(R.layout.view_info_saldo_dan_deposit, null);
        addViewToAppBar(balanceActionView);
        balanceText = balanceActionView.findViewById(R.id.saldo);
        balanceActionView.findViewById(R.id.topup).setOnClickListener(v -> {
            onTopupClick(v);
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(saldoReceiver, new IntentFilter("notif-baru"));
        return transferView;
    }
}
