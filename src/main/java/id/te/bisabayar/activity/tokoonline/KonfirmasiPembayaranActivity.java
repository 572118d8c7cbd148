/*
 * Collects a transfer confirmation for one invoice and posts it to the server. onCreate shows the
 * invoice number and the formatted total from the extras and prefills the sender name and the
 * amount. onClick checks the three fields in order and, if the device is online, shows a
 * cancellable loading dialog and posts them with auth parameters for the "payment_confirm" action.
 * A reply with code "ok" shows the server's info text, and only the button of that dialog sets
 * RESULT_OK and closes; any other code shows the server's message and keeps the form open.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import api.ApiErrorHandler;
import app.prefs.ApiUrls;
import app.share.DialogUtil;
import app.share.ToastUtil;
import auth.AuthParams;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import org.json.JSONObject;

/**
 * Payment confirmation of a shop order (extras invoice, name, total_bayar): the buyer tells which
 * bank account the transfer came from and how much was sent; RESULT_OK once the server takes it.
 */
@SuppressLint("SetTextI18n")
public class KonfirmasiPembayaranActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and sent unchanged as the invoice parameter of every confirmation
     * attempt.
     */
    private String invoice;
    private EditText namaPengirimInput;
    private EditText bankPengirimInput;
    private EditText jumlahTransferInput;
    private View kirimView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Konfirmasi Pembayaran");
        setContentView(R.layout.activity_konfirmasi_pembayaran);

        invoice = getIntent().getStringExtra("invoice");
        // Used twice: formatted with an "Rp " prefix for display, and raw as the default transfer
        // amount, so the user edits it only when a different sum was sent.
        String totalBayar = getIntent().getStringExtra("total_bayar");

        ((TextView) findViewById(R.id.no_tagihan)).setText(invoice);
        ((TextView) findViewById(R.id.total_tagihan)).setText("Rp " + balanceHelper.formatNumber(totalBayar));

        namaPengirimInput = findViewById(R.id.nama_pengirim);
        bankPengirimInput = findViewById(R.id.bank_pengirim);
        jumlahTransferInput = findViewById(R.id.jumlah_transfer);
        kirimView = findViewById(R.id.kirim_konfirmasi);

        // The sender name starts from the name extra and stays editable.
        namaPengirimInput.setText(getIntent().getStringExtra("name"));
        jumlahTransferInput.setText(totalBayar);
        kirimView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the send view is registered with this listener, and this check keeps any other view
        // from starting a request.
        if (view == kirimView) {
            // Fields are checked top to bottom after trimming, so text made only of spaces counts
            // as empty; only the first empty field gets an error per tap, and the next one shows
            // on a later tap.
            if (TextUtils.isEmpty(namaPengirimInput.getText().toString().trim())) {
                namaPengirimInput.setError("Wajib diisi");
            } else if (TextUtils.isEmpty(bankPengirimInput.getText().toString().trim())) {
                bankPengirimInput.setError("Wajib diisi");
            } else if (TextUtils.isEmpty(jumlahTransferInput.getText().toString().trim())) {
                jumlahTransferInput.setError("Wajib diisi");
            } else if (serverHelper.isOnline()) {
                // Cancelling the loading dialog calls cancelConfirmRequest, which stops the
                // pending post.
                showDialog("Mengirim konfirmasi..", KonfirmasiPembayaranActivity::cancelConfirmRequest);
                // The values are trimmed again when sent, so the server gets exactly what the
                // validation checked.
                AndroidNetworking.post(ApiUrls.getInstance().getPaymentConfirmUrl())
                        .addBodyParameter(new AuthParams(this).forAction("payment_confirm"))
                        .addBodyParameter("invoice", invoice)
                        .addBodyParameter("nama_pengirim", namaPengirimInput.getText().toString().trim())
                        .addBodyParameter("bank_pengirim", bankPengirimInput.getText().toString().trim())
                        .addBodyParameter("jumlah_transfer", jumlahTransferInput.getText().toString().trim())
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject json) {
                                try {
                                    // The dialog is dismissed before the reply is read, so neither
                                    // branch nor a thrown exception leaves it open.
                                    dismissLoadingDialog();
                                    // The code is compared without regard to case, so "OK" and
                                    // "ok" both count; a reply with no code throws and ends in the
                                    // catch toast.
                                    if (json.getString("code").equalsIgnoreCase("ok")) {
                                        // The success dialog shows data.info; setResult and finish
                                        // run from its button callback, not directly on the
                                        // response.
                                        ToastUtil.showDialog(context, "Berhasil", json.getJSONObject("data").getString("info"),
                                                (dialog, which) -> {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                });
                                    } else {
                                        // When the server sends no message, the fixed failure text
                                        // is shown instead.
                                        ToastUtil.showFailure(context, json.optString("message", "Konfirmasi pembayaran gagal"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogUtil.showToast(context, "Error: " + e.getMessage());
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // The loading dialog is closed before ApiErrorHandler reports the
                                // network or HTTP error.
                                dismissLoadingDialog();
                                ApiErrorHandler.handle(context, error);
                            }
                        });
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        }
    }

    /**
     * cancelAll stops every pending AndroidNetworking request, not only this confirmation; the
     * dialog argument is unused.
     */
    private static void cancelConfirmRequest(DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }
}
