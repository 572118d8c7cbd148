/*
 * Runs a two-step postpaid bill flow shared by concrete bill screens: an inquiry request
 * ("bill_check") fills the customer and bill cards, and a payment request ("bill_pay") is sent
 * only after that inquiry succeeded, the user confirms, and a PIN is supplied. The inquiry result
 * lives in customerName and totalBill; a non-empty customerName is what unlocks payment, and any
 * edit to the customer ID clears it again. Subclasses supply product code, labels, extra request
 * params, validation and an extra view, and PaymentResponseHandler reads the package-private
 * fields to record the transaction and fill inquiryCache.
 */
package app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;

import id.te.duniapulsaku.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import contact.PickContactContract;
import app.data.ApiEndpoints;
import app.net.PinVerifier;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.net.SessionController;
import app.share.DialogUtil;
import app.share.ToastUtil;
import api.ApiErrorHandler;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseBillFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Views bound once in createContentView; every method below assumes that has already run.
     */
    private View customerDetailCard, billCard, phoneInputForm, searchCustomerArea, pickContactsButton;
    private Button payButton, searchCustomerButton;
    private TextView totalText,billText,denda,admin;
    /**
     * Package-private so PaymentResponseHandler can copy the inquiry detail text into the stored
     * transaction.
     */
    TextView customerDetailText;
    private EditText customerIdInput;
    EditText phoneInput;
    private TextInputLayout destinationLayout;
    /**
     * Empty means no valid inquiry; a non-empty name is the gate checked before the confirm dialog
     * opens.
     */
    String customerName = "";
    /**
     * Total from the last successful inquiry, reset to 0 together with customerName; it is the
     * amount sent as total_tagihan.
     */
    private double totalBill = 0;
    /**
     * Payment results keyed by the customer ID the user typed, filled by PaymentResponseHandler;
     * an entry adds the "Cek Status" button to later confirm dialogs for the same ID.
     */
    final JSONObject inquiryCache = new JSONObject();
    /**
     * Both launchers are registered during view creation so they exist before onClick or the
     * permission callback calls launch.
     */
    private ActivityResultLauncher permissionLauncher,contactPicker;

    /**
     * Checked before both the inquiry and the payment request; returning false shows a generic
     * toast and sends nothing.
     */
    protected abstract boolean validateInput();
    protected abstract String getProductCode();
    protected abstract String getProductName();
    protected abstract String getTransactionTitle();
    /**
     * May return null; the entries are merged after the base params, so an entry with the same key
     * as destination or product replaces it.
     */
    protected abstract HashMap getExtraParams();
    protected abstract String getNote();
    protected abstract String getExtraInfo();
    protected abstract View createAdditionalView(LayoutInflater inflater, LinearLayout container);
    protected abstract void onPaymentSuccess(String trxId, JSONObject response);
    protected abstract int getLogoResId();

    /**
     * Used as the field hint and inside the empty-ID toasts; subclasses override it to rename the
     * field.
     */
    protected String getCustomerIdLabel(){
        return "ID Pelanggan";
    }

    /**
     * Final so every bill screen gets the same wiring; subclasses extend the layout only through
     * createAdditionalView.
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tagihan,container,false);

        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> onContactsPermissionResult(granted));

        contactPicker = registerForActivityResult(
                new PickContactContract(),result ->{
                    readContactPhone(result);
                });

        searchCustomerArea = view.findViewById(R.id.search_pelanggan);
        pickContactsButton = view.findViewById(R.id.pick_contacts);
        customerIdInput = view.findViewById(R.id.id_pelanggan);
        phoneInput = view.findViewById(R.id.no_hp);
        customerDetailCard = view.findViewById(R.id.card_detail_pelanggan);
        customerDetailText = view.findViewById(R.id.detail_pelanggan);
        billCard = view.findViewById(R.id.card_detail_tagihan);
        billText = view.findViewById(R.id.tagihan);
        denda = view.findViewById(R.id.denda);
        admin = view.findViewById(R.id.admin);
        totalText = view.findViewById(R.id.total_tagihan);
        payButton = view.findViewById(R.id.bayar_tagihan);
        phoneInputForm = view.findViewById(R.id.form_input_no_hp);
        searchCustomerButton = view.findViewById(R.id.btn_search_pelanggan);
        LinearLayout additionalContainer = view.findViewById(R.id.additional_field);

        destinationLayout = view.findViewById(R.id.destination_label);
        destinationLayout.setHint(getCustomerIdLabel());
        destinationLayout.setEndIconOnClickListener((v)->onCustomerIdIconClick(v));

        CheckBox phoneCb = view.findViewById(R.id.cb_kirim_ke_pelanggan);
        phoneCb.setOnCheckedChangeListener(((buttonView, isChecked) -> onPhoneToggle(buttonView,isChecked)));

        ImageView logo = view.findViewById(R.id.logo_product);
        logo.setImageResource(getLogoResId());

        payButton.setOnClickListener(this);
        searchCustomerArea.setOnClickListener(this);
        pickContactsButton.setOnClickListener(this);
        searchCustomerButton.setOnClickListener(this);

        // Any edit after a successful inquiry clears the result and hides the cards, so payment
        // always uses a bill checked for the current ID.
        customerIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!TextUtils.isEmpty(customerName)){
                    showInquiryResult("",0,0,0,0,"");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A null return adds nothing to the extra container.
        View additionalView = createAdditionalView(inflater,additionalContainer);
        if(additionalView != null){
            additionalContainer.addView(additionalView);
        }

        // Prefill from arguments under "destination" and "telp-pelanggan"; the watcher above does
        // nothing here because customerName is still empty.
        Bundle bundle = getArguments();
        if(bundle != null){
            customerIdInput.setText(bundle.getString("destination"));
            customerIdInput.setSelection(customerIdInput.getText().length());

            phoneInput.setText(bundle.getString("telp-pelanggan"));
            phoneInput.setSelection(phoneInput.getText().length());
        }

        // The checkbox starts checked only when a phone number was prefilled, so the phone form is
        // shown exactly when it already holds text.
        boolean showPhone = phoneInput.getText().length() > 0;  //jika phone from bundle diisi
        setPhoneInputVisible(showPhone);                //show phone form
        phoneCb.setChecked(showPhone);      //check phone checkbox

        return view;
    }

    protected void setPayButtonText(String textLabel){
        payButton.setText(textLabel);
    }

    protected void setCheckButtonText(String textLabel){
        searchCustomerButton.setText(textLabel);
    }

    protected void setDestinationHint(String textLabel){
        destinationLayout.setHint(textLabel);
    }

    /**
     * One handler for four views, told apart by identity: the contact button, the search area, the
     * search button, and the pay button.
     */
    @Override
    public void onClick(View view) {
        if(view == pickContactsButton){
            // With the permission already held the picker opens directly; otherwise the picker
            // opens later from onContactsPermissionResult if the grant comes through.
            if(uiHelper.hasPermission(Manifest.permission.READ_CONTACTS)){
                launchContactPicker();
            }else{
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
            }
        }else if(view == searchCustomerArea || view == searchCustomerButton){
            // Checks run in order (empty ID, subclass validation, connectivity), and the first
            // failure stops the request.
            if(TextUtils.isEmpty(customerIdInput.getText().toString().trim())){
                ToastUtil.showInfo(context,"Silakan masukkan " + getCustomerIdLabel() + " Anda");
                return;
            }

            if(!validateInput()){
                ToastUtil.showInfo(context,"Mohon periksa kembali isian Anda");
                return;
            }

            if(activityHelper.isOnline()){
                showProcessingProgress();
                // Base params come from the builder for "bill_check", then the trimmed ID and
                // product code, then any subclass extras on top.
                HashMap params = new RequestParamsBuilder(context).buildRequest("bill_check");
                params.put("destination",customerIdInput.getText().toString().trim());
                params.put("product",getProductCode());

                //additional some params mungkin ada
                HashMap extra = getExtraParams();
                if(extra != null){
                    params.putAll(extra);
                }

                RequestSender requestSender = new RequestSender();
                requestSender.requestAsync(context,
                        ApiEndpoints.getInstance().getCheckUrl(),
                        params,
                        new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                try {
                                    hideProgress();

                                    // A non-zero error_code goes to ApiErrorHandler; with zero,
                                    // the result status decides whether the cards are filled or
                                    // cleared.
                                    int code = data.getInt("error_code");
                                    if(code == 0){
                                        JSONObject result = data.getJSONObject("result");
                                        String info = result.getString("info").trim();
                                        String status = result.getString("status");
                                        if(status.equalsIgnoreCase("success")){
                                            // A missing total_tagihan, tagihan, denda, admin, info
                                            // or status throws JSONException and ends in the catch
                                            // toast; name defaults to empty, and an empty name
                                            // keeps payment blocked even on success.
                                            showInquiryResult(result.optString("name","").trim(),result.getDouble("total_tagihan"),result.getDouble("tagihan"),result.getDouble("denda"),result.getDouble("admin"),info);
                                        }else{
                                            showInquiryResult("",0,0,0,0,"");
                                            ToastUtil.showDialog(context, status, info);
                                        }
                                    }else{
                                        ApiErrorHandler.handle(context, data);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    ToastUtil.showInfo(context,e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                hideProgress();
                                ToastUtil.showInfo(context,errorMessage);
                            }
                        });
            }else{
                DialogUtil.showNoInternetToast(context);
            }
        }else if(view == payButton){
            // Payment checks mirror the inquiry checks but first require a completed inquiry.
            if(TextUtils.isEmpty(customerName)){
                ToastUtil.showInfo(context,"Silakan periksa tagihan Anda terlebih dahulu");
                return;
            }

            String dest = customerIdInput.getText().toString().trim();
            if(TextUtils.isEmpty(dest)){
                ToastUtil.showInfo(context,"Silakan masukkan " + getCustomerIdLabel() + " Anda");
                return;
            }

            if(!validateInput()){
                ToastUtil.showInfo(context,"Mohon periksa kembali isian Anda");
                return;
            }

            if(activityHelper.isOnline()){
                // Builds the target shown in bold: ID, name and phone joined by spaces. For
                // example, ID "12345", name "BUDI" and an empty phone give "12345 BUDI " and then
                // "12345 BUDI" after trim.
                StringBuilder sb = new StringBuilder();
                sb.append(dest).append(" ");
                if(!TextUtils.isEmpty(customerName)){
                    sb.append(customerName).append(" ");
                }
                sb.append(phoneInput.getText().toString().trim());

                String message = getTransactionTitle() + " Rp " + uiHelper.formatNumber("" + totalBill) + ", tujuan <b>" + sb.toString().trim() + "</b> ?";

                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title("Konfirmasi Pembayaran")
                        .content(uiHelper.fromHtml(message))
                        .negativeText("Batal")
                        .positiveText("YA")
                        .onPositive((dialog, action) -> confirmPayment(dest,dialog,action));
                // The neutral button appears only after a payment for this same ID has stored its
                // result in inquiryCache.
                JSONObject cachedResult = inquiryCache.optJSONObject(dest);
                if(cachedResult != null){
                    builder.neutralText("Cek Status")
                            .onNeutral((dialog, action)->checkTransactionStatus(cachedResult,dialog,action));
                }
                builder.show();
            }else{
                DialogUtil.showNoInternetToast(context);
            }
        }
    }

    /**
     * Reads the cached payment result and asks SessionController to check it; if trx_id,
     * trx_datetime or trx_destination is missing, JSONException turns into a toast and no check is
     * sent.
     */
    private void checkTransactionStatus(JSONObject cachedResult, MaterialDialog dialog, DialogAction dialogAction) {
        String trx_id = null;
        String trx_time = null;
        String trx_destination = null;
        try {
            trx_id = cachedResult.getString("trx_id");
            trx_time = cachedResult.getString("trx_datetime");
            trx_destination = cachedResult.getString("trx_destination");

            SessionController sc = new SessionController(context);
            sc.checkBillStatus(trx_destination, trx_id, trx_time, getProductCode());
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showInfo(context,e.getMessage());
        }
    }

    private void onPhoneToggle(CompoundButton buttonView, boolean isChecked) {
        setPhoneInputVisible(isChecked);
    }

    /**
     * Hiding the form also empties the phone field, so unchecking the box means payment sends an
     * empty phone_customer.
     */
    private void setPhoneInputVisible(boolean visible) {
        phoneInputForm.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(visible){
            phoneInput.requestFocus();
        }else {
            phoneInput.clearFocus();
            phoneInput.setText("");
        }
    }

    /**
     * Single place that writes the inquiry state; calling it with an empty name and zeros is how
     * the other methods clear an inquiry.
     */
    @SuppressLint("SetTextI18n")
    private void showInquiryResult(String name, double total, double tagihan, double tmpDenda, double tmpAdmin, String detail) {
        customerName = name;
        totalBill = total;

        // Both cards follow the name alone, so a reply with an empty name hides them even when
        // amounts are present.
        customerDetailCard.setVisibility(TextUtils.isEmpty(customerName) ? View.GONE : View.VISIBLE);
        billCard.setVisibility(TextUtils.isEmpty(customerName) ? View.GONE : View.VISIBLE);

        customerDetailText.setText(detail);
        admin.setText("Rp " + uiHelper.formatNumber("" + tmpAdmin));
        denda.setText("Rp " + uiHelper.formatNumber("" + tmpDenda));
        billText.setText("Rp " + uiHelper.formatNumber("" + tagihan));
        totalText.setText("Rp " + uiHelper.formatNumber("" + totalBill));
    }

    private void launchContactPicker(){
        contactPicker.launch(null);
    }

    /**
     * A null Uri (for example when the picker is cancelled) leaves the phone field unchanged.
     */
    private void readContactPhone(Uri uri){
        if (uri != null) {
            // The cursor is closed on both paths, with or without a first row.
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(Phone.NUMBER);
                String phone = cursor.getString(idx);
                cursor.close();

                // Strips dashes and spaces after trimming, so "0812-3456 7890" becomes
                // "081234567890".
                phone = phone.trim();
                phone = phone.replaceAll("-","");
                phone = phone.replaceAll(" ","");

                phoneInput.setText(phone);
                phoneInput.setSelection(phoneInput.getText().length());
                phoneInput.requestFocus();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Granted opens the picker at once; denied shows a dialog whose "Izinkan" button opens this
     * app's system settings page.
     */
    private void onContactsPermissionResult(Boolean granted) {
        if(granted){
            launchContactPicker();
        }else{
            new MaterialAlertDialogBuilder(context)
                    .setTitle("Gagal")
                    .setMessage("Izin akses kontak ditolak, Anda tidak dapat mengakses kontak")
                    .setNegativeButton("Tutup",null)
                    .setPositiveButton("Izinkan", (d,w)->openAppSettings(d,w))
                    .show();
        }
    }

    /**
     * The "package" Uri built from this app's package name points the settings intent at this
     * app's details screen.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Lets uiHelper switch how the customer ID field accepts input.
     */
    private void onCustomerIdIconClick(View view) {
        uiHelper.showInputTypeDialog(customerIdInput);
    }

    /**
     * The payment request is sent only through the PinVerifier callback, which passes in the PIN.
     */
    private void confirmPayment(String customerId, MaterialDialog dialog, DialogAction dialogAction) {
        PinVerifier.getAuthToken(context, (pin)->executePayment(customerId,pin));
    }

    private void executePayment(String dest, String pin) {
        showProcessingProgress();
        HashMap params = new RequestParamsBuilder(context).buildRequest("bill_pay");
        // The phone is sent as typed, untrimmed, and is empty when the phone form is hidden.
        params.put("phone_customer",phoneInput.getText().toString());
        params.put("pin",pin);
        params.put("destination",dest);
        params.put("product",getProductCode());
        // The amount comes from the last inquiry as Java's double string written in plain digits,
        // so 20000 is sent as "20000.0" and 12002500 as "12002500", not "1.20025E7".
        params.put("total_tagihan",BigDecimal.valueOf(totalBill).toPlainString());   //20000

        //additional some params mungkin ada
        HashMap extra = getExtraParams();
        // Extras are added after total_tagihan, so a subclass entry with any of these keys wins.
        if(extra != null){
            params.putAll(extra);
        }

        // PaymentResponseHandler keeps this fragment and the typed ID so it can update the
        // balance, the stored transaction and inquiryCache.
        RequestSender requestSender = new RequestSender();
        requestSender.requestAsync(
                context,
                ApiEndpoints.getInstance().getPaymentUrl(),
                params,
                new PaymentResponseHandler(this, dest));
    }

    /**
     * True shows the search button and hides the search area; false does the reverse.
     */
    void toggleSearchMode(boolean isNoHP) {
        if(isNoHP){
            searchCustomerButton.setVisibility(View.VISIBLE);
            searchCustomerArea.setVisibility(View.GONE);
        }else{
            searchCustomerButton.setVisibility(View.GONE);
            searchCustomerArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-private entry point for subclasses to clear the inquiry, for example after changing
     * a field that affects the bill.
     */
    void resetInquiry() {
        showInquiryResult("",0,0,0,0,"");
    }
}
