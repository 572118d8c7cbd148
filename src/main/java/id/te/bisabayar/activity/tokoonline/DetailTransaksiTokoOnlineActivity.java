/*
 * Shows the detail of one online-shop purchase, taken either from a JSON string passed in the
 * intent or fetched from the server by invoice code. onCreate binds the views to one click
 * handler, then either parses "data_raw" straight into showDetail or calls fetchDetail, whose
 * callback hands an "ok" response to the same showDetail. showDetail fills invoice, buyerName and
 * totalPayment, which the payment confirmation screen and the cancel request later reuse. A
 * confirmed payment (request code 1) or a cancellation through CancelTransaksiCallback calls
 * fetchDetail again to refresh the screen. Back and Up navigation go through returnToHome.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import api.ApiErrorHandler;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import auth.AuthParams;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menampilkan detail transaksi / pembelian
 */

@SuppressLint("SetTextI18n")
public class DetailTransaksiTokoOnlineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "sukses_checkout" extra; decides whether leaving this screen reopens the shop
     * home with FLAG_ACTIVITY_CLEAR_TOP or only finishes.
     */
    private boolean checkoutSuccess = false;

    private View cancelButton;
    private View billDetailsView;
    private TextView detailsToggle;
    private View homeButton;

    private View infoLayout;
    private View confirmButton;
    private View complainButton;
    private View receivedButton;

    private LinearLayout shippingItemsLayout;

    /**
     * Starts as the "invoice" extra when no raw JSON is given, then showDetail overwrites it with
     * the server value; it is sent with both the detail and the cancel request.
     */
    private String invoice;
    private String buyerName;
    /**
     * Kept as the unformatted "total_bayar" string so it can be passed as-is to the confirmation
     * screen.
     */
    private String totalPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pembelian);

        Bundle bundle = getIntent().getExtras();
        // Without extras no view is bound and nothing is loaded, so only the inflated layout is
        // shown.
        if (bundle == null)
            return;
        
        checkoutSuccess = bundle.getBoolean("sukses_checkout", false);
        setTitle(bundle.getString("judul", "Detail Pembelian"));
        String rawJson = bundle.getString("data_raw", "");

        cancelButton = findViewById(R.id.batalkan_transaksi);
        billDetailsView = findViewById(R.id.rincian_tagihan);
        detailsToggle = findViewById(R.id.show_hide_tagihan);
        homeButton = findViewById(R.id.kembali_ke_homepage);
        infoLayout = findViewById(R.id.layout_info);
        confirmButton = findViewById(R.id.konfirmasi_pembayaran);
        shippingItemsLayout = findViewById(R.id.layout_shipping_barang);
        complainButton = findViewById(R.id.komplain);
        receivedButton = findViewById(R.id.terima_barang);

        confirmButton.setOnClickListener(this);
        detailsToggle.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        complainButton.setOnClickListener(this);
        receivedButton.setOnClickListener(this);

        // A missing or empty "data_raw" means the detail must come from the server, and on that
        // path the home button is hidden.
        if (TextUtils.isEmpty(rawJson)) {
            homeButton.setVisibility(View.GONE);

            invoice = bundle.getString("invoice");
            if (TextUtils.isEmpty(invoice)) {
                DialogUtil.showToast(this, "Maaf kode invoice tidak ditemukan");
                return;
            }

            // get from server
            if (serverHelper.isOnline()) {
                fetchDetail();
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        } else {
            // A malformed string or a missing key inside showDetail is only logged, so the screen
            // can stay partly filled with no message to the user.
            try {
                JSONObject data = new JSONObject(rawJson);
                showDetail(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-private so CancelTransaksiCallback can call it to reload after a cancellation; the
     * result goes to showDetail on the main callback.
     */
    final void fetchDetail() {
        // Dismissing this loading dialog calls AndroidNetworking.cancelAll, which drops every pending
        // request, not only this one.
        showDialog("Mengambil data..", DetailTransaksiTokoOnlineActivity::dismissFetchDialog);

        AndroidNetworking.post(ApiUrls.getInstance().getTrxDetailUrl())
                .addBodyParameter(new AuthParams(this).forAction("trx_detail"))
                .addBodyParameter("invoice", invoice)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            dismissLoadingDialog();
                            // Any "code" other than "ok" (case ignored) gives the failure message;
                            // a missing key throws and lands in the catch, which shows the
                            // exception text.
                            if (json.getString("code").equalsIgnoreCase("ok")) {
                                showDetail(json);
                            } else {
                                ToastUtil.showFailure(context, "Gagal menampilkan detail invoice");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DialogUtil.showToast(context, "Error: " + ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            dismissLoadingDialog();
                            ApiErrorHandler.handle(context, error);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Static so it can be passed as a method reference without holding the activity.
     */
    private static void dismissFetchDialog(DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    @SuppressLint("SetTextI18n")
    private void showDetail(JSONObject json) throws JSONException {
        // The argument is the whole response and the bill sits under "data", so the "data_raw"
        // extra must have the same shape as the server reply.
        JSONObject data = json.getJSONObject("data");  // data tagihan utama

        totalPayment = data.getString("total_bayar");
        invoice = data.getString("invoice");
        buyerName = data.getString("name");

        ((TextView) findViewById(R.id.no_tagihan)).setText(invoice);

        ((TextView) findViewById(R.id.pemesan)).setText(buyerName);

        // Date and time are joined with one space into a single label.
        String purchaseDate = data.getString("date") + " " + data.getString("time");
        ((TextView) findViewById(R.id.tanggal_tagihan)).setText(purchaseDate);

        ((TextView) findViewById(R.id.batas_waktu_pembayaran)).setText(
                balanceHelper.fromHtml("Batas waktu pembayaran <b>" + data.getString("batas_pembayaran") + "</b>")
        );

        ((TextView) findViewById(R.id.total_tagihan)).setText("Rp " + balanceHelper.formatNumber(totalPayment));

        ((TextView) findViewById(R.id.total_harga_barang)).setText("Rp " + balanceHelper.formatNumber(data.getString("total_belanja")));


        ((TextView) findViewById(R.id.jasa_pengiriman)).setText("Rp " + balanceHelper.formatNumber(data.getString("ongkir_cost")));
        ((TextView) findViewById(R.id.potongan_voucher)).setText("Rp " + balanceHelper.formatNumber(data.getString("coupon_value")));

        ((TextView) findViewById(R.id.kode_unik)).setText("Rp " + balanceHelper.formatNumber(data.getString("kode_unik")));

        ((TextView) findViewById(R.id.total_belanja)).setText("Rp " + balanceHelper.formatNumber(totalPayment));

        ((TextView) findViewById(R.id.catatan_tambahan)).setText(data.getString("catatan"));

        ((TextView) findViewById(R.id.total_pembayaran_2)).setText("Rp " + balanceHelper.formatNumber(totalPayment));

        ((TextView) findViewById(R.id.instruksi_pembayaran)).setText(data.getString("Instruksi_pembayaran")
                + " " + data.getString("info_pembayaran"));

        ((TextView) findViewById(R.id.berita_pembayaran)).setText(data.getString("berita_pembayaran"));

        ((TextView) findViewById(R.id.nama_penerima)).setText(data.getString("nama_penerima"));

        ((TextView) findViewById(R.id.alamat_penerima)).setText(
                data.getString("alamat_penerima") + "\n" + data.getString("hp_penerima")
        );

        ((TextView) findViewById(R.id.kurir)).setText(data.getString("ongkir_info"));

        // set status
        String status = data.getString("status");
        ((TextView) findViewById(R.id.status_tagihan)).setText(
                balanceHelper.capitalize(status)
        );

        // The color may arrive with or without a leading '#'; for example "FF9800" becomes
        // "#FF9800" before Color.parseColor, which throws IllegalArgumentException on text it
        // cannot parse.
        String hex = data.getString("color");
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }
        ((MaterialCardView) findViewById(R.id.background_status_tagihan)).setCardBackgroundColor(Color.parseColor(hex));

        // metode pembayaran
        String paymentMethod = data.getString("metode_pembayaran");
        // Turns the payment code into a display name through the cached payment list: the first
        // entry whose "type" equals the code (case ignored) supplies its "name". An empty cache or
        // no match leaves the raw code shown.
        String paymentJsonStr = ConfigPrefs.getInstance().getPayment();
        if (paymentJsonStr.length() > 0) {
            JSONArray paymentJson = new JSONArray(paymentJsonStr);
            for (int j = 0; j < paymentJson.length(); j++) {
                JSONObject pay = paymentJson.getJSONObject(j);
                if (pay.getString("type").equalsIgnoreCase(paymentMethod)) {
                    paymentMethod = pay.getString("name");
                    break;
                }
            }
        }
        ((TextView) findViewById(R.id.metode_pembayaran)).setText(paymentMethod);

        // barang yg dibeli (loop)
        shippingItemsLayout.removeAllViews();

        // The item rows were cleared just before, so a refresh after confirmation or cancellation
        // rebuilds the list instead of appending duplicates.
        JSONArray carts = data.getJSONArray("cart");
        for (int j = 0; j < carts.length(); j++) {
            // Inflated with attachToRoot false so the parent's layout params apply, then added
            // explicitly on the next line.
            View view = getLayoutInflater().inflate(R.layout.item_barang_yg_dibeli,
                    shippingItemsLayout,
                    false);
            shippingItemsLayout.addView(view);

            JSONObject cart = carts.getJSONObject(j);
            ((TextView) view.findViewById(R.id.qty)).setText("Jumlah: " + balanceHelper.formatNumber(cart.getString("qty")));
            ((TextView) view.findViewById(R.id.nama_produk)).setText(cart.getString("title"));
            ((TextView) view.findViewById(R.id.total_harga)).setText("Rp " + balanceHelper.formatNumber(cart.getString("sub_total")));

            String catatan = cart.getString("catatan");
            ((TextView) view.findViewById(R.id.catatan_tambahan)).setText(catatan);

            // The product image URL is loaded by Glide into the row's ImageView.
            String image = cart.getString("image");
            Glide.with(this)
                    .load(image)
                    .error(R.drawable.broken_image)
                    .into((ImageView) view.findViewById(R.id.image_produk));
        }

        // Both buttons follow server flags; a missing flag throws JSONException. The complain and
        // received buttons are never toggled here.
        confirmButton.setVisibility(data.getBoolean("show_confirm_btn") ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(data.getBoolean("show_cancel_btn") ? View.VISIBLE : View.GONE);

        // The info section is made visible only after every field above has been filled, so an
        // exception earlier leaves it in its layout state.
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields bound in onCreate.
        if (view == detailsToggle) {
            // isShown is also false when an ancestor is hidden, in which case the toggle shows the
            // details.
            if (billDetailsView.isShown()) {
                billDetailsView.setVisibility(View.GONE);
                detailsToggle.setText("Rincian");
            } else {
                billDetailsView.setVisibility(View.VISIBLE);
                detailsToggle.setText("Tutup rincian");
            }

        } else if (view == homeButton) {
            returnToHome();

        } else if (view == cancelButton) {
            // The typed reason is not stored on input; cancelTransaction reads it from the dialog
            // when "Ya" is pressed.
            new MaterialDialog.Builder(this)
                    .title("Batalkan Transaksi")
                    .input("Alasan pembatalan", null, false, DetailTransaksiTokoOnlineActivity::onReasonInput)
                    .negativeText("Tidak")
                    .positiveText("Ya")
                    .onPositive((dialog, which) -> cancelTransaction(dialog, which))
                    .show();

        } else if (view == confirmButton) {
            // Request code 1 is the one onActivityResult checks to refresh the detail after a
            // confirmed payment.
            startActivityForResult(new Intent(this, KonfirmasiPembayaranActivity.class)
                    .putExtra("invoice", invoice)
                            .putExtra("name", buyerName)
                            .putExtra("total_bayar", totalPayment)
                    , 1);

        } else if (view == complainButton) {
            startActivity(new Intent(this, DetailKomplainActivity.class));

        } else if (view == receivedButton) {
            startActivity(new Intent(this, TerimaBarangActivity.class));

        }
    }

    /**
     * A no-op callback that input() requires; the text is read from the dialog in
     * cancelTransaction.
     */
    private static void onReasonInput(MaterialDialog dialog, CharSequence input) {
        // the reason is read when the positive button is pressed
    }

    /**
     * Sends the invoice with the dialog text as "catatan"; the reply is handled by
     * CancelTransaksiCallback, which dismisses the loading dialog and may reload the detail.
     */
    private void cancelTransaction(MaterialDialog dialog, DialogAction which) {
        if (serverHelper.isOnline()) {
            showDialog("Membatalkan transaksi..", DetailTransaksiTokoOnlineActivity::dismissCancelDialog);

            AndroidNetworking.post(ApiUrls.getInstance().getTrxCancelUrl())
                    .addBodyParameter(new AuthParams(this).forAction("trx_cancel"))
                    .addBodyParameter("invoice", invoice)
                    .addBodyParameter("catatan", dialog.getInputEditText().getText().toString())
                    .build()
                    .getAsJSONObject(new CancelTransaksiCallback(this));

        } else {
            DialogUtil.showNoInternetToast(context);
        }
    }

    private static void dismissCancelDialog(DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    /**
     * finish always runs; after a checkout, CLEAR_TOP first brings the shop home to the top and
     * closes the activities stacked above it.
     */
    public void returnToHome() {
        if (checkoutSuccess) {
            Intent i = new Intent(this, HomeTokoOnlineActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it always goes through returnToHome.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            returnToHome();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is handled here only after a checkout; otherwise the base class deals with
        // it.
        if (item.getItemId() == android.R.id.home) {
            if (checkoutSuccess) {
                returnToHome();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and any result other than RESULT_OK leave the screen as it is.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {   // refresh detail
                if (serverHelper.isOnline()) {
                    fetchDetail();
                } else {
                    DialogUtil.showNoInternetToast(this);
                }
            }
        }

    }
}
