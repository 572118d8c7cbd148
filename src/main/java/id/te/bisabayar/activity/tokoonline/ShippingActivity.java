/*
 * Runs the online-shop checkout screen. It reads the cart from AppDatabase, lists each item and
 * sums price, weight and unit count, then asks the server for shipping quotes to the chosen
 * address. The user then picks a courier, can validate a voucher, and posts the whole order.
 * Changing the address clears the courier, and changing the courier clears courierJson and the
 * discount and rechecks any typed voucher; each of these paths ends in updateTotal. The address,
 * courier and payment pickers report back through onActivityResult with request codes 1, 2 and 3,
 * and checkout goes ahead only once a courier, a payment method, a buyer name and a buyer address
 * are set.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.share.DialogUtil;
import app.share.ToastUtil;

import auth.AuthParams;
import app.data.AppDatabase;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import com.androidnetworking.AndroidNetworking;
import api.ApiErrorHandler;
import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import app.model.Address;
import app.model.CartItem;
import app.model.CourierOption;
import app.model.CourierResponse;
import app.model.PaymentMethod;
import app.model.ProductDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart totals in the fields below are fixed once in onCreate. selectedAddress,
 * selectedCourier, courierJson, discount and grandTotal change as the user picks an address,
 * courier and voucher. Every view field here is bound in onCreate before any other method reads
 * it.
 */
@SuppressLint("SetTextI18n")
public class ShippingActivity extends BaseActivity implements View.OnClickListener {

    private TextView ubahAlamatView;

    private TextView namaPenerimaView;
    private TextView alamatPenerimaView;

    private View pilihKurirView;
    private View refreshKurirView;
    private View pilihMetodePembayaranView;
    private TextView namaEkspedisiView;
    private ImageView iconEkspedisiView;

    private TextView ongkosKirimView;
    private TextView potonganVoucherView;
    private TextView totalPembayaranView;

    private View bayarView;

    private EditText namaPemesanView;
    private EditText alamatPemesanView;
    private CheckBox pemesanAdalahMemberView;

    private EditText kodeVoucherView;
    private View hapusVoucherView;
    private View cekVoucherView;
    private ImageView iconMetodePembayaranView;
    private TextView namaMetodePembayaranView;
    /**
     * Sum of price times quantity over every cart row, built once in onCreate and never changed
     * afterwards.
     */
    private double subtotal = 0.0;
    /**
     * Voucher value from the server; reset to 0.0 by resetDiscount on each courier change and by
     * the remove-voucher button.
     */
    private double discount = 0.0;
    /**
     * subtotal plus the selected courier's cost minus discount, recomputed only in updateTotal; it
     * is also passed to the payment picker and sent as total_bayar.
     */
    private double grandTotal = 0.0;
    /**
     * Whole-unit weight of the cart, sent as weight in both the quote request and courierJson; see
     * onCreate for how each row's weight is truncated.
     */
    private int totalWeight = 0;

    /**
     * Counts units, not distinct products: two rows with quantities 2 and 3 give 5. Sent as
     * total_item.
     */
    private int totalItem = 0;
    /**
     * Starts as the database's primary address and may be null, in which case no quote is
     * requested and the address labels show placeholders.
     */
    private Address selectedAddress;
    /**
     * Raw list handed whole to the courier picker as an intent extra; it is emptied whenever a
     * new quote is asked for, so it only holds couriers quoted for the current address.
     */
    private ArrayList ekspedisiList = new ArrayList();
    /**
     * Either the first option of a fresh quote reply or the option returned by the courier picker;
     * set to null on every address change until a quote arrives.
     */
    private CourierOption selectedCourier;
    /**
     * Config entries, each read for a "code" and an optional "logo". The codes form the courier
     * parameter of the quote request, and logos are matched to quotes by code, ignoring case.
     */
    private JSONArray courierCodes = new JSONArray();
    private PaymentMethod selectedPaymentMethod;
    /**
     * One object per cart row with product id, quantity, variation and note; sent as is with both
     * the voucher check and the checkout.
     */
    private JSONArray cartJson = new JSONArray();
    /**
     * Non-null only while a courier is selected. The pay button treats null as "no courier yet",
     * and the voucher check sends this object as ongkir.
     */
    private JSONObject courierJson;
    private EditText catatanInput;

    /**
     * Checks the typed voucher code with the server, sending the cart and the current courier. A
     * blank field makes it return at once, so refreshCourier can call it after every courier
     * change. On an "ok" reply the discount comes from coupon_value, the field is locked so the
     * code sent at checkout is the one checked, and the total is recomputed. Any other reply
     * leaves the discount unchanged.
     */
    private void applyVoucher() {
        if (kodeVoucherView.getText().toString().trim().length() > 0) {
            if (serverHelper.isOnline()) {
                try {
                    // Cancelling the dialog cancels every request in AndroidNetworking, not just this one.
                    showDialog("Memeriksa voucher..", ShippingActivity::cancelVoucherRequest);

                    final JSONObject postData = new JSONObject()
                            .put("cmd", "coupon")
                            .put("coupon_code", kodeVoucherView.getText().toString().trim())
                            .put("cart", cartJson)
                            .put("ongkir", courierJson);

                    // The auth fields are added after the payload, so an auth key with the same
                    // name as a payload key replaces it.
                    HashMap<String, String> authData = new AuthParams(ShippingActivity.this).getParams("coupon");
                    for (String key : authData.keySet()) {
                        postData.put(key, authData.get(key));
                    }

                    AndroidNetworking
                            .post(ApiUrls.getInstance().getCouponUrl())
                            .addJSONObjectBody(postData)
                            .doNotCacheResponse()
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        dismissLoadingDialog();
                                        // The match ignores case, so "OK" also counts as success.
                                        if (jsonObject.getString("code").equalsIgnoreCase("ok")) {
                                            JSONObject responseData = jsonObject.getJSONObject("data");

                                            discount = responseData.getDouble("coupon_value");

                                            potonganVoucherView
                                                    .setText("- Rp " + balanceHelper.formatNumber("" + discount));

                                            // Only resetDiscount unlocks the field again; it runs
                                            // on a new courier, on a new address and from the
                                            // remove-voucher button.
                                            kodeVoucherView.setEnabled(false);

                                            updateTotal();

                                            ToastUtil.showDialog(context, "Berhasil", responseData.getString("coupon_description"));
                                        } else {
                                            ToastUtil.showError(context, "Maaf voucher tidak valid");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showInfo(context, "Error: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(ANError apiError) {
                                    try {
                                        dismissLoadingDialog();
                                        // On a failed request the discount and the voucher field
                                        // keep their previous state.
                                        ApiErrorHandler.handle(context, apiError);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showInfo(this, "Error menyiapkan data cek voucher: " + e.getMessage());
                }
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        }
    }

    /**
     * Clearing the courier and the old quotes first also clears courierJson and the discount,
     * because a quote depends on the address and weight.
     */
    private void refreshShipping() {
        selectedCourier = null;
        ekspedisiList.clear();
        // Because this runs before the address check, the total falls back to the subtotal while
        // the new quote loads. It stays there when the address is null or the device is offline.
        refreshCourier();
        // Without an address only placeholder labels are shown and no quote is requested.
        if (selectedAddress == null) {
            ubahAlamatView.setText("Tentukan");
            namaPenerimaView.setText("-");
            alamatPenerimaView.setText("");
            ongkosKirimView.setText("Rp -");
        } else {
            ubahAlamatView.setText("Ubah");
            namaPenerimaView.setText(selectedAddress.getRecipientName());

            String alamatLengkap = selectedAddress.getFullAddress()
                    + ", " + selectedAddress.getSubdistrictName()
                    + ", " + selectedAddress.getCityName()
                    + ", " + selectedAddress.getProvinceName()
                    + "\n" + selectedAddress.getPostalCode();

            // trim drops the trailing newline when the postal code is empty, e.g. "...,
            // Province\n" becomes "..., Province". The phone is appended after the trim, so it
            // still lands on its own line with no blank line before it.
            alamatLengkap = alamatLengkap.trim();

            alamatLengkap += "\n" + selectedAddress.getPhone();

            alamatPenerimaView.setText(alamatLengkap);

            if (serverHelper.isOnline()) {
                try {
                    StringBuilder couriers = new StringBuilder();
                    // Every code is written with a leading comma and only the first comma is then
                    // stripped. With no configured codes the courier parameter is sent as an empty
                    // string.
                    if (courierCodes.length() > 0) {
                        for (int i = 0; i < courierCodes.length(); i++) {
                            couriers
                                    .append(",")
                                    .append(courierCodes.getJSONObject(i).getString("code"));
                        }
                        // For example, codes a and b give ",a,b", which becomes "a,b".
                        couriers = new StringBuilder(couriers.toString().replaceFirst(",", ""));
                    }

                    showDialog("Sedang menghitung ongkos kirim..", ShippingActivity::cancelOngkirRequest);
                    // Weight is the truncated cart total from onCreate, and the destination is the
                    // address's subdistrict id.
                    AndroidNetworking
                            .post(ApiUrls.getInstance().getOngkirPriceUrl())
                            .addBodyParameter(new AuthParams(this).getParams("ongkir_price"))
                            .addBodyParameter("weight", "" + totalWeight)
                            .addBodyParameter("subdistrict_id", selectedAddress.getSubdistrictId())
                            .addBodyParameter("courier", couriers.toString())
                            .doNotCacheResponse()
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        dismissLoadingDialog();
                                        // jika sukses dapatkan kurir
                                        if (jsonObject.getString("code").equalsIgnoreCase("ok")) {
                                            JSONArray couriers = jsonObject.getJSONObject("data").getJSONArray("courier");
                                            // An empty courier array leaves ekspedisiList empty.
                                            if (couriers.length() > 0) {
                                                // Cleared again so that, if two refreshes overlap,
                                                // the later reply replaces the quotes instead of
                                                // adding to them.
                                                ekspedisiList.clear();

                                                Gson mapper = new Gson();

                                                // one option per courier service; the first one is selected
                                                for (int i = 0; i < couriers.length(); i++) {
                                                    CourierResponse courierResponse
                                                            = mapper.fromJson(couriers.getJSONObject(i).toString(), CourierResponse.class);

                                                    // the logo comes from the courier's entry in the config
                                                    String logo = "";
                                                    // The loop has no break, so the last entry with a
                                                    // matching code decides the logo; optString gives ""
                                                    // when that entry has no logo.
                                                    for (int j = 0; j < courierCodes.length(); j++) {
                                                        if (courierCodes.getJSONObject(j).getString("code").equalsIgnoreCase(courierResponse.getCode())) {
                                                            logo = courierCodes.getJSONObject(j).optString("logo");
                                                        }
                                                    }
                                                    // One CourierOption per cost of each service, so a
                                                    // courier with two services of one cost each adds
                                                    // two options.
                                                    for (CourierResponse.Service service : courierResponse.getCosts()) {
                                                        for (CourierResponse.Cost cost : service.getCost()) {
                                                            ekspedisiList.add(new CourierOption(courierResponse.getCode(), courierResponse.getName(),
                                                                    service.getService(), cost.getValue(), cost.getEtd(), logo));
                                                        }
                                                    }
                                                    // Checked only right after the first courier's
                                                    // options are added. The preselected quote is
                                                    // therefore the first cost of the first courier's
                                                    // first service, and if that courier returned no
                                                    // costs nothing is preselected.
                                                    if (i == 0 && ekspedisiList.size() > 0) {
                                                        selectedCourier = (CourierOption) ekspedisiList.get(0);
                                                    }
                                                }
                                            }
                                        }
                                        // When the response code is not "ok" or the array is
                                        // empty, the selection is shown as empty again.
                                        refreshCourier();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A malformed reply skips refreshCourier, so the labels
                                        // keep the empty state set before the request.
                                        ToastUtil.showInfo(context, "Error mendapatkan ekspedisi pengiriman: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(ANError apiError) {
                                    try {
                                        dismissLoadingDialog();
                                        // After a failed request the quote list stays empty and no
                                        // courier is chosen, so the pay button keeps asking for a
                                        // courier.
                                        ApiErrorHandler.handle(context, apiError);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showInfo(context, "Error menghitung ongkos kirim: " + e.getMessage());
                }
            } else {
                DialogUtil.showNoInternetToast(context);
            }
        }
    }

    /**
     * Keeps the voucher text, so the applyVoucher call in refreshCourier can recheck the same code
     * against the new courier. It does not recompute the total; each caller runs updateTotal
     * afterwards.
     */
    private void resetDiscount() {
        discount = 0.0;
        potonganVoucherView.setText("- Rp " + balanceHelper.formatNumber("" + discount));
        kodeVoucherView.setEnabled(true);
    }

    /**
     * Example: subtotal 100000, courier cost 15000 and discount 5000 give 110000. With no courier
     * the cost counts as 0, so the same cart without a voucher totals 100000.
     */
    private void updateTotal() {
        grandTotal = subtotal + (selectedCourier == null ? 0 : selectedCourier.getCost()) - discount;
        totalPembayaranView.setText("Rp " + balanceHelper.formatNumber("" + grandTotal));
    }

    /**
     * The request codes match those passed to startActivityForResult in onClick: 1 is the address
     * picker, 2 the courier picker, 3 the payment picker. A picker closed without RESULT_OK
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A new address restarts the quote flow, dropping the current courier and
                // discount.
                selectedAddress = (Address) data.getSerializableExtra("alamat");
                refreshShipping();
            } else if (requestCode == 2) {
                // refreshCourier rebuilds courierJson and rechecks the voucher against the new
                // cost.
                selectedCourier = (CourierOption) data.getSerializableExtra("kurir");
                refreshCourier();
            } else if (requestCode == 3) {
                selectedPaymentMethod = (PaymentMethod) data.getSerializableExtra("metode_pembayaran");
                // Only the labels change; the total is not recomputed for a payment choice.
                refreshPaymentMethod();
            }
        }
    }

    /**
     * Cancel listener for the voucher loading dialog; the dialog argument is not read.
     */
    private static void cancelVoucherRequest(
            final DialogInterface
                    dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    /**
     * Cancel listener for the shipping-quote dialog; it also calls cancelAll, so any other request
     * in flight stops too.
     */
    private static void cancelOngkirRequest(final DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    /**
     * Dispatches by comparing the clicked view with the fields bound in onCreate; a click on any
     * other view does nothing.
     */
    @Override
    public void onClick(
            final View
                    view) {
        if (view == pilihMetodePembayaranView) {
            // The payment picker receives grandTotal as it stands at the moment of the tap.
            Intent intent = new Intent(this, PilihMetodePembayaranActivity.class)
                    .putExtra("total_pembayaran", grandTotal);
            startActivityForResult(intent, 3);
        } else if (view == bayarView) {
            // The checks run in this order and stop at the first failure. A non-null courierJson
            // also means selectedCourier and selectedAddress were set when it was built, and the
            // payloads below read both.
            if (courierJson == null) {
                ToastUtil.showInfo(this, "Silakan pilih kurir terlebih dahulu");
            } else if (selectedPaymentMethod == null) {
                ToastUtil.showInfo(this, "Silakan pilih metode pembayaran terlebih dahulu");
            } else if (TextUtils.isEmpty(namaPemesanView.getText().toString().trim())) {
                ToastUtil.showInfo(this, "Silakan isi nama pemesan terlebih dahulu");
            } else if (TextUtils.isEmpty(alamatPemesanView.getText().toString().trim())) {
                ToastUtil.showInfo(this, "Silakan isi alamat pemesan terlebih dahulu");
            } else {
                if (serverHelper.isOnline()) {
                    try {
                        showDialog("Sedang memproses..", ShippingActivity::cancelCheckoutRequest);

                        // total_ongkir reads selectedCourier directly, while the other totals are
                        // copied from the fields as they are now.
                        final JSONObject cartTotal = new JSONObject()
                                .put("total_item", totalItem)
                                .put("total_berat", totalWeight)
                                .put("total_harga", subtotal)
                                .put("total_ongkir", selectedCourier.getCost())
                                .put("total_diskon", discount)
                                .put("total_bayar", grandTotal);

                        // The receiver's details come from the address, while the buyer's own name
                        // and address come from the text fields.
                        final JSONObject shipping = new JSONObject()
                                .put("nama_penerima", selectedAddress.getRecipientName())
                                .put("telp_penerima", selectedAddress.getPhone())
                                .put("id_propinsi", selectedAddress.getProvinceId())
                                .put("id_kota", selectedAddress.getCityId())
                                .put("id_kecamatan", selectedAddress.getSubdistrictId())
                                .put("latitude", selectedAddress.getLatitude())
                                .put("longitude", selectedAddress.getLongitude())
                                .put("alamat", selectedAddress.getFullAddress())
                                .put("kodepos", selectedAddress.getPostalCode());

                        final JSONObject postData = new JSONObject()
                                .put("cmd", "checkout")
                                .put("coupon_code", kodeVoucherView.getText().toString().trim())
                                .put("cart", cartJson)
                                .put("courier", courierJson)
                                .put("cart_total", cartTotal)
                                .put("metode_pembayaran", selectedPaymentMethod.getCode())
                                .put("alamat_pengiriman", shipping)
                                .put("catatan_tambahan", catatanInput.getText().toString().trim())
                                .put("nama_pemesan", namaPemesanView.getText().toString().trim())
                                .put("alamat_pemesan", alamatPemesanView.getText().toString().trim());

                        // The checkout command's auth fields are merged into the body the same way
                        // as in the voucher check.
                        HashMap<String, String> authData = new AuthParams(this).getParams("checkout");
                        for (String key : authData.keySet()) {
                            postData.put(key, authData.get(key));
                        }

                        AndroidNetworking
                                .post(ApiUrls.getInstance().getCheckoutUrl())
                                .addJSONObjectBody(postData)
                                .doNotCacheResponse()
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            dismissLoadingDialog();
                                            if (jsonObject.getString("code").equalsIgnoreCase("ok")) {
                                                // The cart is emptied only on an "ok" reply. finish
                                                // then closes this screen, so pressing back does not
                                                // return to a checkout of an empty cart.
                                                AppDatabase.getInstance().clearCart();
                                                final Intent intent = new Intent(context, DetailTransaksiTokoOnlineActivity.class)
                                                        .putExtra("sukses_checkout", true)
                                                        .putExtra("judul", "Pemesanan Berhasil")
                                                        .putExtra("data_raw", jsonObject.toString());

                                                startActivity(intent);
                                                finish();
                                            } else {
                                                // Any other reply keeps the cart and every
                                                // selection, so the user can press pay again.
                                                ToastUtil.showError(context, "Gagal memproses pesanan, silakan coba lagi");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showInfo(context, "Error: " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(ANError apiError) {
                                        try {
                                            dismissLoadingDialog();
                                            ApiErrorHandler.handle(context, apiError);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showInfo(this, "Error menyiapkan data checkout: " + e.getMessage());
                    }
                } else {
                    DialogUtil.showNoInternetToast(this);
                }
            }
        } else if (view == ubahAlamatView) {
            // The address picker gets the current address, which may be null, as its starting
            // value.
            Intent intent = new Intent(this, InputAlamatTanpaSaveDiDBActivity.class)
                    .putExtra("alamat", selectedAddress);
            startActivityForResult(intent, 1);
        } else if (view == pilihKurirView) {
            // Quotes exist only after a successful quote reply for the current address; the picker
            // receives the whole list plus the current choice.
            if (ekspedisiList != null && ekspedisiList.size() > 0) {
                Intent intent = new Intent(this, PilihKurirActivity.class)
                        .putExtra("list_ekspedisi", ekspedisiList)
                        .putExtra("kurir_terpilih", selectedCourier);
                startActivityForResult(intent, 2);
            } else {
                ToastUtil.showInfo(this, "Maaf ekspedisi pengiriman tidak mendukung lokasi Anda, silakan ubah alamat pengiriman Anda");
            }
        } else if (view == hapusVoucherView) {
            // Clears the discount and the voucher text and recomputes the total; the courier and
            // courierJson stay as they are.
            resetDiscount();
            kodeVoucherView.setText("");
            updateTotal();
        } else if (view == cekVoucherView) {
            applyVoucher();
        } else if (view == refreshKurirView) {
            // Connectivity is checked before anything is cleared, so an offline tap keeps the
            // current courier. Calling refreshShipping offline would reset the courier and then
            // show the same toast.
            if (serverHelper.isOnline()) {
                refreshShipping();
            } else {
                DialogUtil.showNoInternetToast(this);
            }
        }
    }

    /**
     * Cancel listener for the checkout dialog; if the request is cancelled, onResponse does not
     * run and the local cart is kept.
     */
    private static void cancelCheckoutRequest(final DialogInterface dialogInterface) {
        AndroidNetworking.cancelAll();
    }

    /**
     * When checked while logged in, fills the buyer name and address from the profile. Unchecking,
     * or checking while logged out, empties both fields. onResume enables the checkbox only while
     * logged in.
     */
    private void onMemberToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (preferences.isLoggedIn()) {
                namaPemesanView.setText(preferences.getName());
                alamatPemesanView.setText(preferences.getAddress());
                // Moves the cursor to the end of the filled-in name.
                namaPemesanView.setSelection(namaPemesanView.getText().length());
            } else {
                namaPemesanView.setText("");
                alamatPemesanView.setText("");
            }
        } else {
            namaPemesanView.setText("");
            alamatPemesanView.setText("");
        }
    }

    /**
     * Clears courierJson and the discount first, so if building the JSON fails, checkout stays
     * blocked instead of using the previous courier. It then shows the courier, rebuilds
     * courierJson from the courier and the current address, rechecks any typed voucher, and
     * recomputes the total in both branches.
     */
    private void refreshCourier() {
        courierJson = null;
        resetDiscount();
        if (selectedCourier == null) {
            namaEkspedisiView.setText("-");
            iconEkspedisiView.setImageBitmap(null);
            ongkosKirimView.setText("-");
        } else {
            namaEkspedisiView.setText(
                    selectedCourier.getCourierName()
                            + " " + selectedCourier.getService()
                            + " Rp " + balanceHelper.formatNumber("" + selectedCourier.getCost())
                            + " (" + selectedCourier.getEtd() + " hari kerja)"
            );
            // If the logo cannot be loaded, broken_image is shown instead.
            Glide.with(this)
                    .load(selectedCourier.getLogoUrl())
                    .error(R.drawable.broken_image)
                    .into(iconEkspedisiView);

            ongkosKirimView.setText(
                    "Rp " + balanceHelper.formatNumber("" + selectedCourier.getCost())
            );

            try {
                // The courier and code keys both carry the courier code; city, subdistrict and
                // weight come from the current address and cart.
                courierJson = new JSONObject()
                        .put("courier", selectedCourier.getCode())
                        .put("code", selectedCourier.getCode())
                        .put("service", selectedCourier.getService())
                        .put("city_id", selectedAddress.getCityId())
                        .put("subdistrict_id", selectedAddress.getSubdistrictId())
                        .put("weight", totalWeight)
                        .put("value", selectedCourier.getCost());

                // Called only after courierJson is set, because the voucher check sends it as
                // ongkir.
                applyVoucher();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showInfo(context, "Error menyiapkan data ongkir: " + e.getMessage());
            }
        }
        updateTotal();
    }

    /**
     * Shows the chosen method's name and icon, or "-" and no icon when none is chosen.
     */
    private void refreshPaymentMethod() {
        if (selectedPaymentMethod == null) {
            namaMetodePembayaranView.setText("-");
            iconMetodePembayaranView.setImageBitmap(null);
        } else {
            namaMetodePembayaranView.setText(selectedPaymentMethod.getName());
            iconMetodePembayaranView.setImageResource(selectedPaymentMethod.getIconResId());
        }
    }

    /**
     * Binds views, registers listeners, builds the cart rows and totals from AppDatabase, loads
     * the courier config, then starts the first quote for the primary address. An empty cart shows
     * a message and closes the screen without any request.
     */
    @Override
    protected void onCreate(
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Proses Pembelian");
        setContentView(R.layout.activity_shipping);

        namaPemesanView = findViewById(R.id.nama_pemesan);
        alamatPemesanView = findViewById(R.id.alamat_pemesan);
        pemesanAdalahMemberView = findViewById(R.id.pemesan_adalah_member);

        kodeVoucherView = findViewById(R.id.kode_voucher);
        hapusVoucherView = findViewById(R.id.hapus_voucher);
        cekVoucherView = findViewById(R.id.cek_voucher);
        bayarView = findViewById(R.id.bayar);

        ubahAlamatView = findViewById(R.id.set_alamat);
        namaPenerimaView = findViewById(R.id.nama_penerima);
        alamatPenerimaView = findViewById(R.id.alamat_penerima);

        namaEkspedisiView = findViewById(R.id.nama_ekspedisi);
        iconEkspedisiView = findViewById(R.id.icon_ekspedisi);

        pilihKurirView = findViewById(R.id.pilih_kurir);
        ongkosKirimView = findViewById(R.id.ongkos_kirim);

        potonganVoucherView = findViewById(R.id.potongan_voucher);

        totalPembayaranView = findViewById(R.id.total_pembayaran);

        refreshKurirView = findViewById(R.id.refresh_kurir);

        pilihMetodePembayaranView = findViewById(R.id.pilih_metode_pembayaran);
        namaMetodePembayaranView = findViewById(R.id.nama_metode_pembayaran);
        iconMetodePembayaranView = findViewById(R.id.icon_metode_pembayaran);

        catatanInput = findViewById(R.id.catatan_tambahan);

        pilihMetodePembayaranView.setOnClickListener(this);

        refreshKurirView.setOnClickListener(this);

        pilihKurirView.setOnClickListener(this);
        ubahAlamatView.setOnClickListener(this);

        bayarView.setOnClickListener(this);

        cekVoucherView.setOnClickListener(this);
        hapusVoucherView.setOnClickListener(this);

        pemesanAdalahMemberView.setOnCheckedChangeListener(this::onMemberToggled);

        AppDatabase db = AppDatabase.getInstance();
        ArrayList<CartItem> itemCarts = db.getCartItems();
        if (itemCarts.size() > 0) {
            LinearLayout containerItemCarts = findViewById(R.id.layout_item_barang_yg_dibeli);
            for (int i = 0; i < itemCarts.size(); i++) {
                View child = getLayoutInflater().inflate(R.layout.item_barang_yg_dibeli, containerItemCarts, false);

                containerItemCarts.addView(child);

                // one row per cart item; the totals and the cart sent to the server add it up
                CartItem item = itemCarts.get(i);
                ProductDetail product = item.getProduct();
                item.prepare();
                // Row total, e.g. price 25000 times quantity 3 gives 75000, which is also added to
                // subtotal below.
                double total = item.getPrice() * item.getQuantity();
                ((TextView) child.findViewById(R.id.qty)).setText("Jumlah: " + item.getQuantity());
                ((TextView) child.findViewById(R.id.nama_produk)).setText(product.getTitle());
                ((TextView) child.findViewById(R.id.total_harga)).setText("Rp " + balanceHelper.formatNumber("" + total));
                ((TextView) child.findViewById(R.id.catatan_tambahan)).setText(item.getNote());
                Glide.with(this)
                        .load(product.getThumbnail().isEmpty() ? null : product.getThumbnail().get(0))
                        .error(R.drawable.broken_image)
                        .into((ImageView) child.findViewById(R.id.image_produk));

                subtotal += total;
                // The cast truncates the parsed weight before multiplying, so a weight of "250.7"
                // with quantity 3 adds 250 * 3 = 750.
                totalWeight += (int) Double.parseDouble(product.getBerat()) * item.getQuantity();
                totalItem += item.getQuantity();
                // A row that fails to serialize still counts in the totals but is left out of
                // cartJson.
                try {
                    cartJson.put(new JSONObject()
                            .put("id_produk", product.getId())
                            .put("jumlah_produk", item.getQuantity())
                            .put("warna_produk", item.getVariasi())
                            .put("catatan_produk", item.getNote()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ((TextView) findViewById(R.id.subtotal)).setText("Rp " + balanceHelper.formatNumber("" + subtotal));

            // The config string is parsed as a JSON array. An empty or unparsable string leaves
            // courierCodes empty, so the quote request goes out with an empty courier list.
            String courier = ConfigPrefs.getInstance().getCourier();
            if (courier.length() > 0) {
                try {
                    courierCodes = new JSONArray(courier);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If there is no primary address, refreshShipping shows "Tentukan" and sends no
            // request.
            selectedAddress = AppDatabase.getInstance().getPrimaryAddress();
            refreshShipping();
        } else {
            ToastUtil.showInfo(this, "Maaf keranjang belanja Anda kosong");
            // Closes at once, so none of the quote or voucher code runs.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated each time the screen returns, so logging in elsewhere enables the member
        // checkbox; text already in the buyer fields is not changed.
        pemesanAdalahMemberView.setEnabled(preferences.isLoggedIn());
    }
}
