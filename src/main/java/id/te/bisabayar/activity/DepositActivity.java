/*
 * Lets the user place a deposit order, confirm it or delete its ticket, and check and apply a
 * voucher code, each as a request to the server. Orders, confirmations and deletions all go
 * through sendChatMessage. It logs the text as a local chat, sends it to the chat endpoint and,
 * from the reply, stores or clears the open ticket kept in preferences under tiket_isi_deposit and
 * shown in the notification card. onCreate fills the amount spinner from the configured deposit
 * list plus a final custom entry, and the bank spinner from the bank list. onClick dispatches on
 * which view was tapped, and every request action first checks serverHelper.isOnline, showing a
 * no-internet toast otherwise.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.data.AppConfig;
import app.data.AppDatabase;
import app.share.DialogUtil;
import app.share.ToastUtil;

import crypto.Hasher;

import api.ApiErrorHandler;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity implements View.OnClickListener {
    private View isiDepositView;
    /**
     * cardNotif shows the stored deposit ticket; gunakanVoucher is only made visible after a
     * successful voucher check.
     */
    private View cardNotif, cardNotifKonfirmasi, hapusTiket, cekVoucher, gunakanVoucher;
    private TextView cardNotifText, detailVoucher;
    private Spinner spinnerNominal, spinnerBank;
    /**
     * Configured deposit amounts in the same order as the spinner entries, so spinner position i
     * maps to nominalList index i for every entry but the last.
     */
    private ArrayList nominalList;
    private EditText inputNominal, kodeVoucher;

    // The last spinner entry lets the user type a custom amount
    private boolean isCustomNominal(int selectedIndex) {
        // Example: with three configured amounts the adapter holds four entries, so only index 3
        // counts as custom.
        return spinnerNominal.getAdapter().getCount() - 1 == selectedIndex;
    }

    @Override
    public void onClick(View v) {
        if (v == isiDepositView) {
            if (serverHelper.isOnline()) {
                // Stays 0 when the custom field is empty or not a whole number, and that 0 then
                // goes through the range check below.
                int nominal = 0;

                if (isCustomNominal(spinnerNominal.getSelectedItemPosition())) {
                    try {
                        if (!TextUtils.isEmpty(inputNominal.getText())) {
                            nominal = Integer.parseInt(inputNominal.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    AppConfig appConfig = AppConfig.getInstance();

                    double nominalDouble = nominal;

                    // Both limits are inclusive: with a minimum of 10000 and a maximum of 1000000,
                    // 5000 shows the range toast and sends nothing, while 10000 and 1000000 are
                    // sent.
                    if (nominalDouble < appConfig.getMinimalDeposit() || nominalDouble > appConfig.getMaximalDeposit()) {
                        ToastUtil.showInfo(this, "Silakan masukkan nominal antara Rp " + balanceHelper.formatNumber(appConfig.getMinimalDeposit() + "") + " - Rp " + balanceHelper.formatNumber(appConfig.getMaximalDeposit() + ""));
                    } else {
                        sendDepositOrder(nominal);
                    }
                } else {
                    // The raw list element is cast to Double, unboxed, then truncated to int, so a
                    // configured 50000.0 is sent as 50000; preset amounts skip the min/max check.
                    nominal = (int) (double) nominalList.get(spinnerNominal.getSelectedItemPosition());

                    sendDepositOrder(nominal);
                }
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        } else if (v == cardNotifKonfirmasi) {
            if (serverHelper.isOnline()) {
                String msg = AppConfig.getInstance().getKonfirmasi();

                // Type 2 marks a confirmation: sendChatMessage puts no PIN hash into it and clears
                // the stored ticket on success.
                sendChatMessage(msg, 2);
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        } else if (v == hapusTiket) {
            if (serverHelper.isOnline()) {
                String msg = AppConfig.getInstance().getDepositHapus();

                // Type 3 gets the PIN hash filled in like an order but, on success, clears the
                // stored ticket and hides the card.
                sendChatMessage(msg, 3);
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        } else if (v == cekVoucher) {
            if (kodeVoucher.getText().length() == 0) {
                ToastUtil.showInfo(DepositActivity.this, "Silakan masukkan kode voucher Anda");
            } else {
                if (serverHelper.isOnline()) {
                    // An older voucher result is hidden before the new check so it cannot stay on
                    // screen next to a different code while the request runs or if it fails.
                    if (detailVoucher.isShown()) {
                        detailVoucher.setVisibility(View.GONE);
                        gunakanVoucher.setVisibility(View.GONE);
                    }

                    showProcessingDialog();

                    // The typed code goes under coupon_code; on error_code 0 the server's result
                    // text is shown and the apply button appears.
                    HashMap request_params = new RequestParamsBuilder(this).buildRequest("coupon_check");
                    request_params.put("coupon_code", kodeVoucher.getText().toString());

                    RequestSender requestSender = new RequestSender();
                    requestSender.requestAsync(this, apiEndpoints.getCouponCheckUrl(), request_params, new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject jo) {
                            try {
                                dismissLoadingDialog();

                                if (jo.getInt("error_code") == 0) {
                                    detailVoucher.setText(jo.getString("result"));
                                    detailVoucher.setVisibility(View.VISIBLE);
                                    gunakanVoucher.setVisibility(View.VISIBLE);
                                } else {
                                    ApiErrorHandler.handle(context, jo);
                                }
                            } catch (Exception e) {
                                // A missing key or a non-number error_code lands here and shows
                                // the exception message; the dialog was already dismissed above.
                                e.printStackTrace();
                                ToastUtil.showInfo(context, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            dismissLoadingDialog();

                            ToastUtil.showInfo(context, error);
                        }
                    });
                } else {
                    DialogUtil.showNoInternetToast(this);
                }
            }
        } else if (v == gunakanVoucher) {
            // The apply button only appears after a successful check and the code field's watcher
            // hides it on any edit, so the code applied here is the one last checked.
            if (TextUtils.isEmpty(kodeVoucher.getText())) {
                ToastUtil.showInfo(DepositActivity.this, "Silakan masukkan kode voucher Anda");
            } else {
                if (serverHelper.isOnline()) {
                    showProcessingDialog();

                    HashMap request_params = new RequestParamsBuilder(this).buildRequest("coupon_apply");
                    request_params.put("coupon_code", kodeVoucher.getText().toString());

                    RequestSender requestSender = new RequestSender();
                    requestSender.requestAsync(this, apiEndpoints.getCouponApplyUrl(), request_params, new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject jo) {
                            try {
                                dismissLoadingDialog();

                                if (jo.getInt("error_code") == 0) {
                                    // After a successful apply the code, detail and button are all
                                    // reset, so another apply needs a fresh check first.
                                    kodeVoucher.setText("");
                                    detailVoucher.setText("");
                                    detailVoucher.setVisibility(View.GONE);
                                    gunakanVoucher.setVisibility(View.GONE);

                                    ToastUtil.showInfo(context, jo.getString("result"));
                                } else {
                                    ApiErrorHandler.handle(context, jo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showInfo(context, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            dismissLoadingDialog();

                            ToastUtil.showInfo(context, error);
                        }
                    });
                } else {
                    DialogUtil.showNoInternetToast(this);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        setTitle("Deposit");

        isiDepositView = findViewById(R.id.isi_deposit);
        cardNotif = findViewById(R.id.card_notif);
        cardNotifText = findViewById(R.id.card_notif_text);
        spinnerNominal = findViewById(R.id.spinner_nominal);
        spinnerBank = findViewById(R.id.spinner_bank);
        inputNominal = findViewById(R.id.input_nominal);
        cardNotifKonfirmasi = findViewById(R.id.card_notif_konfirmasi);
        hapusTiket = findViewById(R.id.hapus_tiket);
        cekVoucher = findViewById(R.id.cek_voucher);
        gunakanVoucher = findViewById(R.id.gunakan_voucher);
        detailVoucher = findViewById(R.id.detail_voucher);
        kodeVoucher = findViewById(R.id.kode_voucher);

        isiDepositView.setOnClickListener(this);
        cardNotifKonfirmasi.setOnClickListener(this);
        hapusTiket.setOnClickListener(this);
        cekVoucher.setOnClickListener(this);
        gunakanVoucher.setOnClickListener(this);

        // A ticket saved by an earlier deposit order is shown on open; sendChatMessage clears it
        // after a confirmation or deletion.
        if (preferences.getString("tiket_isi_deposit").length() > 0) {
            cardNotif.setVisibility(View.VISIBLE);
            cardNotifText.setText(preferences.getString("tiket_isi_deposit"));
        }

        AppConfig appConfig = AppConfig.getInstance();

        nominalList = appConfig.getListDeposit();

        ArrayList bankList = appConfig.getListBank();

        // The hint shows the same range the custom amount is checked against in onClick.
        inputNominal.setHint("Rp " + balanceHelper.formatNumber(appConfig.getMinimalDeposit() + "") + " - Rp " + balanceHelper.formatNumber(appConfig.getMaximalDeposit() + ""));

        ArrayList<String> spinnerArray = new ArrayList<String>();

        // Labels are built in list order so spinner positions match nominalList indexes.
        for (int i = 0; i < nominalList.size(); i++) {
            spinnerArray.add("Rp " + balanceHelper.formatNumber(nominalList.get(i) + ""));
        }

        // Appended last so isCustomNominal, which compares with count - 1, treats it as the custom
        // entry.
        spinnerArray.add("Input deposit");

        ArrayAdapter<String> nominalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        nominalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNominal.setAdapter(nominalAdapter);
        spinnerNominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The custom field is visible only while the last entry is selected; with a preset
                // amount onClick ignores its text.
                if (isCustomNominal(position)) {
                    inputNominal.setVisibility(View.VISIBLE);
                } else {
                    inputNominal.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankList);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBank.setAdapter(bankAdapter);

        kodeVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit after a check hides the result and apply button, so a changed code must
                // be checked again.
                if (detailVoucher.isShown()) {
                    detailVoucher.setVisibility(View.GONE);
                    gunakanVoucher.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills the configured deposit template: {jumlah} gets the plain integer and {bank} the
     * selected bank's text, so a template "DEP {jumlah} {bank} {pin}" with 50000 and bank BANK1
     * becomes "DEP 50000 BANK1 {pin}", leaving {pin} for sendChatMessage.
     */
    private void sendDepositOrder(int nominal) {
        AppConfig appConfig = AppConfig.getInstance();

        String msg = appConfig.getDeposit().replace("{jumlah}", nominal + "").replace("{bank}", spinnerBank.getSelectedItem().toString());

        sendChatMessage(msg, 1);
    }

    /**
     * type 1 is a deposit order, 2 a confirmation and 3 a ticket deletion; the dialog shown here
     * is dismissed in both callbacks.
     */
    private void sendChatMessage(String msg, final int type) {
        showProcessingDialog();

        // The local chat log gets msg before PIN substitution, so the stored copy keeps the {pin}
        // placeholder rather than the hash.
        AppDatabase.getInstance().insertChat(msg, balanceHelper.getCurrentDateTime(), preferences.getUsername(), "trx");

        String chatMessage = msg;

        if (type == 1 || type == 3) {
            if (preferences.getPin().length() > 0) {
                // {pin} becomes the hash of pin#deviceName#deviceId; with no stored PIN, or for
                // type 2, the text is sent unchanged.
                chatMessage = msg.replace("{pin}", Hasher.hash(preferences.getPin() + "#" + balanceHelper.getDeviceName() + "#" + balanceHelper.getDeviceId()));
            }
        }

        HashMap request_params = new RequestParamsBuilder(this).buildRequest("chat");
        request_params.put("msg", chatMessage);

        RequestSender requestSender = new RequestSender();
        requestSender.requestAsync(this, apiEndpoints.getChatUrl(), request_params, new RequestSender.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                try {
                    dismissLoadingDialog();

                    if (jo.getInt("error_code") == 0) {
                        // With no result array nothing is stored, the card is left as it was and
                        // no toast appears.
                        JSONArray jsonArray = jo.optJSONArray("result");

                        if (jsonArray != null) {
                            StringBuilder stringBuilder = new StringBuilder();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = jsonArray.getJSONObject(i);

                                String datetime = job.getString("datetime");
                                String msg = job.getString("msg");

                                // Each reply line is also stored in the local chat log under its
                                // chat_key, or trx when absent, with an empty username.
                                AppDatabase.getInstance().insertChat(msg, datetime, "", job.optString("chat_key", "trx"));

                                // Lines are joined as message then time, separated by blank lines,
                                // and trim drops the leading blank lines, so replies A at t1 and B
                                // at t2 give A\nt1\n\nB\nt2.
                                stringBuilder.append("\n\n").append(msg).append("\n").append(datetime);
                            }

                            String finalMsg = stringBuilder.toString().trim();

                            if (type == 1) {
                                // The joined text is saved before the fallback below, so an empty
                                // reply saves an empty ticket that onCreate will not show next
                                // time.
                                preferences.putString("tiket_isi_deposit", finalMsg);

                                if (TextUtils.isEmpty(finalMsg)) {
                                    finalMsg = "Tiket berhasil disimpan";
                                }

                                cardNotif.setVisibility(View.VISIBLE);
                                cardNotifText.setText(finalMsg);
                            } else {
                                preferences.putString("tiket_isi_deposit", "");
                                cardNotifText.setText("");
                                cardNotif.setVisibility(View.GONE);
                            }

                            ToastUtil.showInfo(context, finalMsg);
                        }
                    } else {
                        ApiErrorHandler.handle(context, jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showInfo(context, e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();

                ToastUtil.showInfo(context, error);
            }
        });
    }
}
