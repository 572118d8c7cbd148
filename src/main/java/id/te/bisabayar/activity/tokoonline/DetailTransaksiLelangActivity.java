/*
 * Shows the detail of an auction transaction invoice and lets the seller change its order status.
 * onCreate either parses a JSON payload passed in the intent or, when there is none, fetches the
 * invoice by its code through loadDetail. Both paths end in bindInvoiceDetail, which fills every
 * label and item row and then reveals the info layout. The invoice field is shared state: the
 * detail and cancel requests both send it. Choosing "Dibatalkan" in the status dialog leads to
 * cancelTransaction, whose response CancelTransactionCallback handles, and that callback can
 * reload the detail through loadDetail.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import auth.AuthParams;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiErrorHandler;

@SuppressLint("SetTextI18n")
public class DetailTransaksiLelangActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Invoice code sent by the detail and cancel requests; bindInvoiceDetail replaces it with the
     * server's value each time it runs.
     */
    private String invoice;
    private View updateStatusView, komplainView, layoutInfo;
    private View rincianTagihan;
    private TextView showHideTextView;
    private LinearLayout shippingLayout;
    /**
     * True when the screen was opened right after a checkout; it makes back and home navigation
     * return to HomeTokoOnlineActivity.
     */
    private boolean checkoutSuccess = false;

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by comparing the clicked view with the stored references, so
        // onCreate must assign these fields before any click arrives.
        if (view == komplainView) {
            startActivity(new Intent(this, DetailKomplainSisiPenjualActivity.class));
        } else if (view == showHideTextView) {
            String label;
            // Toggles the bill breakdown: when it is shown it is hidden and the label goes back to
            // "Rincian", otherwise it is shown and the label becomes "Tutup rincian".
            if (rincianTagihan.isShown()) {
                rincianTagihan.setVisibility(View.GONE);
                label = "Rincian";
            } else {
                rincianTagihan.setVisibility(View.VISIBLE);
                label = "Tutup rincian";
            }
            showHideTextView.setText(label);
        } else if (view == updateStatusView) {
            // Single-choice dialog with index 0 ("Diproses") preselected; onStatusSelected handles
            // the chosen text.
            new Builder(this)
                    .title("Update Status Pesanan")
                    .items("Diproses", "Dikirim", "Dibatalkan")
                    .itemsCallbackSingleChoice(0, this::onStatusSelected)
                    .positiveText("Update")
                    .negativeText("Batal")
                    .negativeColor(getResources().getColor(R.color.abu_969696))
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi_lelang);
        Bundle bundle = getIntent().getExtras();
        // Views are looked up and listeners attached only when the intent has extras; without
        // extras the fields stay null and nothing is loaded.
        if (bundle != null) {
            checkoutSuccess = bundle.getBoolean("sukses_checkout", false);
            String title = bundle.getString("judul", "Detail Lelang");
            setTitle(title);

            // A non-empty "data_raw" takes priority: it is bound directly with no network request,
            // even if an "invoice" extra is also present.
            String rawJson = bundle.getString("data_raw", "");
            // initial View
            updateStatusView = findViewById(R.id.update_status);
            rincianTagihan = findViewById(R.id.rincian_tagihan);
            showHideTextView = findViewById(R.id.show_hide_tagihan);
            layoutInfo = findViewById(R.id.layout_info);
            shippingLayout = findViewById(R.id.layout_shipping_barang);
            komplainView = findViewById(R.id.komplain_barang);
            komplainView.setOnClickListener(this);
            showHideTextView.setOnClickListener(this);
            updateStatusView.setOnClickListener(this);

            // Without a payload the invoice code is required; if it is missing or empty a toast is
            // shown and the screen stays unfilled.
            if (TextUtils.isEmpty(rawJson)) {
                invoice = bundle.getString("invoice");
                if (TextUtils.isEmpty(invoice)) {
                    DialogUtil.showToast(this, "Maaf kode invoice tidak ditemukan");
                } else {
                    if (serverHelper.isOnline()) {
                        loadDetail();
                    } else {
                        DialogUtil.showNoInternetToast(this);
                    }
                }
            } else {
                try {
                    JSONObject object = new JSONObject(rawJson);
                    // The payload must have the same shape as a server response, with its fields
                    // under "data"; a parse error or missing key is only printed, and the info
                    // layout stays hidden.
                    bindInvoiceDetail(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Posts the invoice code to the detail endpoint behind a loading dialog; dismissing that
     * dialog cancels all pending AndroidNetworking calls. Only a response whose "code" equals "ok"
     * (ignoring case) is bound; any other code shows a failure toast, and an exception while
     * binding shows its message.
     */
    final void loadDetail() {
        showDialog("Mengambil data..", DetailTransaksiLelangActivity::onLoadingDismiss);
        AndroidNetworking.post(ApiUrls.getInstance().getTrxDetailUrl())
                .addBodyParameter(new AuthParams(this).setAction("trx_detail"))
                .addBodyParameter("invoice", invoice)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The dialog is dismissed before parsing, so a failure in
                            // bindInvoiceDetail still clears it.
                            dismissLoadingDialog();
                            String code = jsonObject.getString("code");
                            if (code.equalsIgnoreCase("ok")) {
                                bindInvoiceDetail(jsonObject);
                            } else {
                                ToastUtil.showFailure(context, "Gagal menampilkan detail invoice");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogUtil.showToast(context, "Error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            dismissLoadingDialog();
                            ApiErrorHandler.handle(context, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills every label from the "data" object, formatting amounts with formatNumber behind an "Rp
     * " prefix. getString throws on any missing key, which leaves the views filled up to that
     * point and the info layout hidden.
     */
    private void bindInvoiceDetail(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.getJSONObject("data");
        String totalBayar = data.getString("total_bayar");
        // The invoice code is taken from the server data, so later cancel or reload requests use
        // that value.
        invoice = data.getString("invoice");
        String name = data.getString("name");
        ((TextView) findViewById(R.id.no_tagihan)).setText(invoice);
        ((TextView) findViewById(R.id.pemesan)).setText(name);
        ((TextView) findViewById(R.id.tanggal_tagihan)).setText(data.getString("date") + " " + data.getString("time"));
        ((TextView) findViewById(R.id.batas_waktu_pembayaran)).setText(balanceHelper.fromHtml("Batas waktu pembayaran <b>" + data.getString("batas_pembayaran") + "</b>"));
        ((TextView) findViewById(R.id.total_tagihan)).setText("Rp " + balanceHelper.formatNumber(totalBayar));
        ((TextView) findViewById(R.id.total_harga_barang)).setText("Rp " + balanceHelper.formatNumber(data.getString("total_belanja")));
        ((TextView) findViewById(R.id.jasa_pengiriman)).setText("Rp " + balanceHelper.formatNumber(data.getString("ongkir_cost")));
        ((TextView) findViewById(R.id.potongan_voucher)).setText("Rp " + balanceHelper.formatNumber(data.getString("coupon_value")));
        ((TextView) findViewById(R.id.kode_unik)).setText("Rp " + balanceHelper.formatNumber(data.getString("kode_unik")));
        ((TextView) findViewById(R.id.total_belanja)).setText("Rp " + balanceHelper.formatNumber(totalBayar));
        ((TextView) findViewById(R.id.catatan_tambahan)).setText(data.getString("catatan"));
        ((TextView) findViewById(R.id.nama_penerima)).setText(data.getString("nama_penerima"));
        ((TextView) findViewById(R.id.alamat_penerima)).setText(data.getString("alamat_penerima") + "\n" + data.getString("hp_penerima"));
        ((TextView) findViewById(R.id.kurir)).setText(data.getString("ongkir_info"));

        String status = data.getString("status");
        ((TextView) findViewById(R.id.status_tagihan)).setText(balanceHelper.capitalize(status));
        String color = data.getString("color");
        // A colour sent without a hash is prefixed, so "ff0000" becomes "#ff0000", which
        // Color.parseColor accepts.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        ((MaterialCardView) findViewById(R.id.background_status_tagihan)).setCardBackgroundColor(Color.parseColor(color));

        String pembayaran = data.getString("metode_pembayaran");
        // check payment
        String payment = ConfigPrefs.getInstance().getPayment();
        if (payment.length() > 0) {
            JSONArray payArr = new JSONArray(payment);
            for (int i = 0; i < payArr.length(); i++) {
                JSONObject pay = payArr.getJSONObject(i);
                if (pay.getString("type").equalsIgnoreCase(pembayaran)) {
                    pembayaran = pay.getString("name");
                    break;
                }
            }
        }
        ((TextView) findViewById(R.id.metode_pembayaran)).setText(pembayaran);

        // invoice item
        shippingLayout.removeAllViews();
        JSONArray shippingArr = data.getJSONArray("cart");
        for (int i = 0; i < shippingArr.length(); i++) {
            // Inflated with attachToRoot false and then added explicitly, so the row gets the
            // parent's layout params without being attached twice.
            View v = getLayoutInflater().inflate(R.layout.item_barang_yg_dibeli, shippingLayout, false);
            shippingLayout.addView(v);
            JSONObject cart = shippingArr.getJSONObject(i);
            ((TextView) v.findViewById(R.id.qty)).setText("Jumlah: " + balanceHelper.formatNumber(cart.getString("qty")));
            ((TextView) v.findViewById(R.id.nama_produk)).setText(cart.getString("title"));
            ((TextView) v.findViewById(R.id.total_harga)).setText("Rp " + balanceHelper.formatNumber(cart.getString("sub_total")));
            ((TextView) v.findViewById(R.id.catatan_tambahan)).setText(cart.getString("catatan"));
            ImageView imageView = v.findViewById(R.id.image_produk);
            Glide.with(this)
                    .load(cart.getString("image"))
                    .error(R.drawable.broken_image)
                    .into(imageView);
        }

        // The info layout becomes visible only after every field above has been bound without an
        // exception.
        layoutInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels every pending AndroidNetworking request, not only the detail request.
     */
    private static void onLoadingDismiss(DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    /**
     * After a checkout, opens HomeTokoOnlineActivity with CLEAR_TOP so the activities above it
     * leave the back stack; this screen finishes in either case.
     */
    public void navigateBack() {
        if (checkoutSuccess) {
            Intent intent = new Intent(this, HomeTokoOnlineActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a reload, and only when online.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (serverHelper.isOnline()) {
                loadDetail();
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        }
    }

    /**
     * Returns true in every case. "Dibatalkan" opens a reason dialog whose positive button calls
     * cancelTransaction, "Dikirim" opens a receipt-number input dialog, and any other choice, such
     * as "Diproses", opens nothing.
     */
    private boolean onStatusSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        Builder inputDialogBuilder;
        if (text.toString().equalsIgnoreCase("Dibatalkan")) {
            inputDialogBuilder = new Builder(context)
                    .title("Batalkan Transaksi")
                    .input("Alasan pembatalan", null, false, DetailTransaksiLelangActivity::onCancelReasonInput)
                    .negativeText("Tidak")
                    .positiveText("Ya")
                    .onPositive(this::cancelTransaction);
        } else if (text.toString().equalsIgnoreCase("Dikirim")) {
            inputDialogBuilder = new Builder(context)
                    .title("Input resi pengiriman")
                    .input("No resi", null, false, DetailTransaksiLelangActivity::onResiInput)
                    .negativeText("Batal")
                    .positiveText("Simpan");
        } else {
            return true;
        }
        inputDialogBuilder.show();
        return true;
    }

    private static void onCancelReasonInput(MaterialDialog dialog, CharSequence charSequence) {
    }

    private static void onResiInput(MaterialDialog dialog, CharSequence charSequence) {
    }

    /**
     * Sends the typed reason as "catatan" together with the current invoice code;
     * CancelTransactionCallback, holding this activity, handles the response.
     */
    private void cancelTransaction(MaterialDialog dialog, DialogAction dialogAction) {
        if (serverHelper.isOnline()) {
            showDialog("Membatalkan transaksi..", DetailTransaksiLelangActivity::onCancelProgressDismiss);
            AndroidNetworking.post(ApiUrls.getInstance().getTrxCancelUrl())
                    .addBodyParameter(new AuthParams(context).setAction("trx_cancel"))
                    .addBodyParameter("invoice", invoice)
                    .addBodyParameter("catatan", dialog.getInputEditText().getText().toString())
                    .build()
                    .getAsJSONObject(new CancelTransactionCallback(this));
        } else {
            DialogUtil.showNoInternetToast(context);
        }
    }

    private static void onCancelProgressDismiss(DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through navigateBack and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button is intercepted only after a checkout; otherwise it falls through
        // to the superclass.
        if (id == android.R.id.home && checkoutSuccess) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
