/*
 * Screen for buying a product against a customer ID. It shows a product list, lets the user look
 * up the ID, and optionally takes a phone number for the customer. The list comes from a response
 * cached in prefs, or from the server when nothing is cached, and a successful server reply is
 * then cached. Each product becomes a row whose buy button carries its ProductItem as a tag and
 * shares one PlnProductClickListener. A lookup fills customerName and the detail card, and editing
 * the ID clears them again. The package-visible fields are read by PlnProductClickListener,
 * PinConfirmListener and PaymentResponseCallback.
 */
package app.home;

import android.Manifest;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.data.ApiEndpoints;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;

import api.ApiErrorHandler;

import id.te.duniapulsaku.R;

import contact.PickContactContract;

import app.model.ProductItem;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlnPrabayarFragment extends BaseFragment implements View.OnClickListener {
    private View searchPlnButton;
    private View pickContactsButton;
    private View detailCard;
    private View phoneInputForm;
    /**
     * PlnProductClickListener reads this field for the destination, and PaymentResponseCallback
     * reads detailText and phoneField when recording a transaction.
     */
    EditText customerIdField;
    EditText phoneField;
    TextView detailText;
    private LinearLayout productContainer;
    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher contactPickerLauncher;
    /**
     * An empty value means no successful lookup since the ID was last edited.
     */
    String customerName = "";
    /**
     * This stays false until a product response sets it. While it is true, buying requires a
     * non-empty customerName.
     */
    boolean mustCheckFirst = false;

    /**
     * One listener instance serves every buy button. The product comes from each button's tag.
     */
    private final View.OnClickListener productClickListener = new PlnProductClickListener(this);

    /**
     * Opens the system details page for this app, so a denied contacts permission can be granted
     * by hand.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * A grant opens the picker immediately. A denial shows an alert offering "Izinkan", which
     * leads to the settings page.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            launchContactPicker();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle("Gagal");
            builder.setMessage("Izin akses kontak ditolak, Anda tidak dapat mengakses kontak");
            builder.setNegativeButton("Tutup", null);
            builder.setPositiveButton("Izinkan", (dialog, which) -> openAppSettings(dialog, which));
            builder.show();
        }
    }

    private void readContactNumber(Uri uri) {
        if (uri == null) {
            return;
        }
        // The query runs on the picked URI with all columns. A null cursor ends the method without
        // changing the field.
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        // Only the first row is read. The cursor is closed on both branches.
        if (cursor.moveToFirst()) {
            String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
            cursor.close();
            // For example, " 0812-3456 7890 " becomes "081234567890".
            number = number.trim().replaceAll("-", "");
            number = number.replaceAll(" ", "");
            phoneField.setText(number);
            phoneField.setSelection(phoneField.getText().length());
            // Focus moves to the phone field so the filled number is visible for editing.
            phoneField.requestFocus();
        } else {
            cursor.close();
        }
    }

    private void onPhoneCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also clears the phone text through setPhoneSectionVisible.
        setPhoneSectionVisible(isChecked);
    }

    private void onCustomerIdIconClick(View v) {
        uiHelper.showInputTypeDialog(customerIdField);
    }

    /**
     * getBoolean throws when "must_check_first" is missing, and callers catch that and show a
     * toast. A missing or empty "result" array adds no rows, but the flag is still set.
     */
    private void showProducts(JSONObject response) throws JSONException {
        mustCheckFirst = response.getBoolean("must_check_first");
        JSONArray result = response.optJSONArray("result");
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject productJson = result.getJSONObject(i);
                String category = "produk_pln_prabayar";
                // The row is inflated against the container for its layout params without
                // attaching it, then added explicitly on the next line.
                View itemView = LayoutInflater.from(context).inflate(R.layout.content_produk_pln_prabayar, productContainer, false);
                productContainer.addView(itemView);
                String code = productJson.getString("code");
                String description = productJson.getString("description");
                double price = productJson.getDouble("price");
                // The product code is passed as both the first and third arguments. The category
                // is the fixed string above.
                ProductItem product = new ProductItem(code, category, code, description, price);
                TextView descriptionText = itemView.findViewById(R.id.description);
                // For example, description "Token 20000" with code "T20" shows "Token 20000
                // (T20)".
                descriptionText.setText(product.getDescription() + " (" + product.getCode() + ")");
                TextView priceText = itemView.findViewById(R.id.price);
                priceText.setText("Rp " + uiHelper.formatNumber(product.getPrice() + ""));
                View buyButton = itemView.findViewById(R.id.beli);
                // The tag is how PlnProductClickListener learns which product was bought.
                buyButton.setTag(product);
                buyButton.setOnClickListener(productClickListener);
            }
        }
    }

    private void launchContactPicker() {
        contactPickerLauncher.launch(null);
    }

    private void setPhoneSectionVisible(boolean visible) {
        // The section is fully removed from layout when hidden, not just made invisible.
        phoneInputForm.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            phoneField.requestFocus();
        } else {
            phoneField.clearFocus();
            // Clearing the text when hidden matters because the payment and the database record
            // read phoneField directly. A hidden section therefore sends an empty number.
            phoneField.setText("");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pln_prabayar, container, false);
        // Both launchers are created here during view creation, before any click can use them.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(result));
        contactPickerLauncher = registerForActivityResult(new PickContactContract(), result -> readContactNumber(result));
        productContainer = view.findViewById(R.id.container);
        searchPlnButton = view.findViewById(R.id.search_pelanggan_pln);
        pickContactsButton = view.findViewById(R.id.pick_contacts);
        customerIdField = view.findViewById(R.id.id_pelanggan_pln);
        phoneField = view.findViewById(R.id.no_hp);
        detailCard = view.findViewById(R.id.card_detail_pelanggan);
        detailText = view.findViewById(R.id.detail_pelanggan);
        phoneInputForm = view.findViewById(R.id.form_input_no_hp);
        CheckBox phoneCheckBox = view.findViewById(R.id.cb_kirim_ke_pelanggan);
        phoneCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPhoneCheckedChanged(buttonView, isChecked));
        TextInputLayout customerIdLayout = view.findViewById(R.id.input_layout_pln);
        // The end icon hands the ID field to uiHelper.showInputTypeDialog.
        customerIdLayout.setEndIconOnClickListener(v -> onCustomerIdIconClick(v));
        searchPlnButton.setOnClickListener(this);
        pickContactsButton.setOnClickListener(this);
        // A changed customer ID invalidates the previous lookup result
        customerIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The reset runs only when there is something to clear. The setText from the
                // arguments below also passes through this watcher.
                if (!TextUtils.isEmpty(customerName) || detailCard.getVisibility() == View.VISIBLE) {
                    customerName = "";
                    detailCard.setVisibility(View.GONE);
                    detailText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The "destination" argument fills the customer ID, and "telp-pelanggan" fills the
            // phone number.
            customerIdField.setText(arguments.getString("destination"));
            customerIdField.setSelection(customerIdField.getText().length());
            phoneField.setText(arguments.getString("telp-pelanggan"));
            phoneField.setSelection(phoneField.getText().length());
        }
        // Visibility is set directly rather than left to the checkbox listener, and the checkbox
        // is then synced to match the prefilled number.
        boolean shouldShowPhone = phoneField.getText().length() > 0;
        setPhoneSectionVisible(shouldShowPhone);
        phoneCheckBox.setChecked(shouldShowPhone);
        // Use the cached product list; load it from the server only when none is cached
        String cachedResponse = prefs.getPlnPrepaidResponse();
        // Only responses with error_code 0 are ever cached, so a cached one is shown without
        // checking again.
        if (cachedResponse.length() > 0) {
            try {
                showProducts(new JSONObject(cachedResponse));
            } catch (JSONException error) {
                error.printStackTrace();
                ToastUtil.showInfo(context, error.getMessage());
            }
        } else if (activityHelper.isOnline()) {
            showProcessingProgress();
            String url = ApiEndpoints.getInstance().getProductUrl();
            // The request type names the product list. The endpoint comes from
            // ApiEndpoints.getProductUrl.
            HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("pln_prabayar_product");
            new RequestSender().requestAsync(context, url, params, new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        hideProgress();
                        int errorCode = response.getInt("error_code");
                        if (errorCode == 0) {
                            // The reply is cached before the rows are built. Nothing in this class
                            // refreshes or clears that cache later.
                            prefs.setPlnPrepaidResponse(response.toString());
                            showProducts(response);
                        } else {
                            ApiErrorHandler.handle(context, response);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        ToastUtil.showInfo(context, exception.getMessage());
                    }

                }

                @Override
                public void onFailure(String message) {
                    // Only the progress indicator is hidden. No message is shown and the list
                    // stays empty.
                    hideProgress();
                }
            });

        } else {
            // Offline with no cache, the screen shows no products and only a no-internet toast.
            DialogUtil.showNoInternetToast(context);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == pickContactsButton) {
            String permission = Manifest.permission.READ_CONTACTS;
            if (uiHelper.hasPermission(permission)) {
                launchContactPicker();
            } else {
                permissionLauncher.launch(permission);
            }
        } else if (v == searchPlnButton) {
            // The trimmed ID is only used for the emptiness check. The request recomputes the same
            // trimmed text.
            String customerId = customerIdField.getText().toString().trim();
            if (TextUtils.isEmpty(customerId)) {
                ToastUtil.showInfo(context, "Silakan masukkan ID pelanggan PLN");
            } else if (activityHelper.isOnline()) {
                showProcessingProgress();
                HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("pln_prabayar_check");
                params.put("destination", customerIdField.getText().toString().trim());
                new RequestSender().requestAsync(context, ApiEndpoints.getInstance().getCheckUrl(), params, new RequestSender.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            hideProgress();
                            int errorCode = response.getInt("error_code");
                            if (errorCode == 0) {
                                JSONObject result = response.getJSONObject("result");
                                String message = result.getString("info").trim();
                                String status = result.getString("status");
                                // The lookup counts as successful only when status equals
                                // "success", ignoring case. A success without a "name" leaves
                                // customerName empty, which still blocks buying while
                                // mustCheckFirst is true.
                                if (status.equalsIgnoreCase("success")) {
                                    customerName = result.optString("name", "").trim();
                                    detailCard.setVisibility(View.VISIBLE);
                                    detailText.setText(message);
                                } else {
                                    customerName = "";
                                    detailCard.setVisibility(View.GONE);
                                    detailText.setText("");
                                    // On a non-success status, the status is used as the dialog
                                    // title and the info text as its message.
                                    ToastUtil.showDialog(context, status, message);
                                }
                            } else ApiErrorHandler.handle(context, response);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            ToastUtil.showInfo(context, exception.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // A failed lookup leaves the previous name and detail card as they were.
                        hideProgress();
                        ToastUtil.showInfo(context, message);
                    }
                });

            } else {
                DialogUtil.showNoInternetToast(context);
            }
        }
    }
}
