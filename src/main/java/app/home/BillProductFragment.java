/*
 * Builds the product picker for a general bill payment screen on top of BaseBillFragment.
 * createAdditionalView reads the fragment arguments to choose between the standard bill product
 * list from AppConfig and a custom category config. That config can also relabel the destination
 * field, the buttons and the icon, and can add an amount input. Product codes are stored as the
 * spinner's tag, parallel to the shown labels, so getProductCode maps the selected position back
 * to a code. Changing the product resets any earlier inquiry, and an empty or failed product list
 * shows an error and closes the activity.
 */
package app.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.AppConfig;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.share.HtmlSymbolDrawable;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillProductFragment extends BaseBillFragment {
    private Spinner nominalSpinner;
    private EditText nominalInput;
    private Spinner productSpinner;
    /**
     * Returned as the product name; set to the standard or the custom variant while the view is
     * built.
     */
    private String featureCode;
    /**
     * Empty unless a custom-category argument is given; returned as the extra info.
     */
    private String customCategory;
    @Override
    protected android.view.View createAdditionalView(android.view.LayoutInflater inflater,
            android.widget.LinearLayout container) {
        // Passes true here, while the PLN postpaid screen passes false.
        toggleSearchMode(true);
        
        View additionalView = inflater.inflate(R.layout.bill_product_additional_field, container, false);
        
        productSpinner = (Spinner) additionalView.findViewById(R.id.spinner_product);
        nominalSpinner = (Spinner) additionalView.findViewById(R.id.spinnerNominal);
        nominalInput = (EditText) additionalView.findViewById(R.id.edNominal);
        
        try {
            AppConfig conf = AppConfig.getInstance();
            Bundle args = getArguments();
            // Missing arguments act as an empty bundle, so every flag below takes its default and
            // the standard product list is used.
            if (args == null) args = new Bundle();

            final boolean custom = args.getBoolean("custom-tagihan", false);
            featureCode = "tagihan-lain";
            customCategory = args.getString("custom-category", "");
            JSONArray products;
            if (custom) {
                featureCode = "custom-tagihan-lain";
                JSONObject config = conf.findItemByTypeAndCategory(featureCode, customCategory);
                // getString throws if dest_label is absent, which skips the rest of the setup and
                // lands in the outer catch.
                setDestinationHint(config.getString("dest_label"));
                // Each optional label replaces the default only when the config gives a non-empty
                // value.
                String cek = config.optString("dest_btn_tagihan");
                if (!TextUtils.isEmpty(cek)) {
                    setCheckButtonText(cek);
                }
                cek = config.optString("dest_btn_bayar");
                if (!TextUtils.isEmpty(cek)) {
                    setPayButtonText(cek);
                }
                cek = config.optString("dest_pilih_tagihan");
                if (!TextUtils.isEmpty(cek)) {
                    TextView tvLabelJenisTagihan = (TextView) additionalView.findViewById(R.id.tvLabelJenisTagihan);
                    tvLabelJenisTagihan.setText(cek);
                }
                // Icon errors are caught here so a bad icon value does not stop the product list
                // from loading.
                try {
                    cek = config.optString("icon");
                    if (!TextUtils.isEmpty(cek)) {
                        ImageView iv = (ImageView) additionalView.findViewById(R.id.ivIconCustom);
                        // The icon value selects the source: a value starting with http is loaded
                        // by Glide with a payment icon on error, a value starting with "&#" is
                        // turned from an HTML entity into a drawn text symbol, and any other value
                        // is looked up as a drawable by name and left unset if not found.
                        if (cek.startsWith("http")) {
                            Glide.with(this.context).load(cek).error(R.drawable.ic_payment).into(iv);
                        } else if (cek.startsWith("&#")) {
                            cek = this.uiHelper.fromHtml(cek).toString();
                            iv.setImageDrawable(new HtmlSymbolDrawable(this.context, cek, false, false));
                        } else {
                            Drawable drawable = this.uiHelper.getDrawableByName(cek);
                            if (drawable != null) {
                                iv.setImageDrawable(drawable);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // opsi_nominal picks the amount input: if absent, both inputs stay hidden; a
                // non-empty array fills the dropdown with its strings, so ["10000","20000"] gives
                // two entries; an empty array shows a free-text field instead.
                JSONArray opsiNominalArray = config.optJSONArray("opsi_nominal");
                String nominalLabel;
                if (opsiNominalArray != null) {
                    // The label falls back to "Nominal" when dest_nominal is absent.
                    nominalLabel = config.optString("dest_nominal", "Nominal");
                    View layoutOpsiNominal = additionalView.findViewById(R.id.layoutOpsiNominal);
                    layoutOpsiNominal.setVisibility(View.VISIBLE);
                    if (opsiNominalArray.length() > 0) {
                        View layoutOpsiDropdown = additionalView.findViewById(R.id.layoutOpsiDropdown);
                        layoutOpsiDropdown.setVisibility(View.VISIBLE);
                        TextView tvLabelOpsiNominal = (TextView) additionalView.findViewById(R.id.tvLabelOpsiNominal);
                        tvLabelOpsiNominal.setText(nominalLabel);
                        List nominalItems = new ArrayList();

                        for (int index = 0; index < opsiNominalArray.length(); index++) {
                            nominalItems.add(opsiNominalArray.getString(index));
                        }
                        ArrayAdapter adapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, nominalItems);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        nominalSpinner.setAdapter(adapter);

                    } else {
                        TextInputLayout opsiNominalManual = (TextInputLayout) additionalView.findViewById(R.id.layoutOpsiNominalManual);
                        opsiNominalManual.setVisibility(View.VISIBLE);
                        opsiNominalManual.setHint(nominalLabel);
                    }
                }
                // The custom config must include bill_product; getJSONArray throws otherwise.
                products = config.getJSONArray("bill_product");
            } else {
                products = new JSONArray(conf.getBillProduct());
            }
            
            // The two lists are kept parallel: the label at index i belongs to the product code at
            // index i, and every entry must have both product and description or parsing stops
            // here.
            List productCodes = new ArrayList();
            List productLabels = new ArrayList();
            int i;
            for (i = 0; i < products.length(); i++) {
                JSONObject productObj = products.getJSONObject(i);
                productCodes.add(productObj.getString("product"));
                productLabels.add(productObj.getString("description"));
            }
            
            ArrayAdapter adapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, productLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            productSpinner.setAdapter(adapter);
            // The codes travel with the spinner so getProductCode can turn the selected position
            // into a code.
            productSpinner.setTag(productCodes);

            productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Any change of product clears the earlier inquiry so a bill for another
                    // product is never paid by mistake.
                    resetInquiry();
                }
            });
            
            // When the screen is reopened to repeat a bill, this preselects the product whose code
            // matches jenis_tagihan, ignoring case; with no match the first product stays
            // selected.
            final boolean reTopup = args.getBoolean("re-topup-bill-product", false);
            if (reTopup) {
                String jenis_tagihan = args.getString("jenis_tagihan", "");
                for (int j = 0; j < productCodes.size(); j++) {
                    if (jenis_tagihan.equalsIgnoreCase((String) productCodes.get(j))) {
                        productSpinner.setSelection(j);
                        break;
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any config or JSON error is shown as a toast with the exception message, and the
            // empty-list check below then decides whether the screen stays open.
            ToastUtil.showError(this.context, e.getMessage());
        }
        
        // The adapter is missing when loading the product list failed above
        if (productSpinner.getAdapter() == null || productSpinner.getAdapter().getCount() == 0) {
            ToastUtil.showError(this.context, "Maaf tagihan belum tersedia");
            // Closes the host activity, so the user never sees a payment form with nothing to pay.
            getActivity().finish();
        }
        
        return additionalView;
    }

    @Override
    protected String getNote() {
        return "";
    }

    @Override
    protected boolean validateInput() {
        // This screen adds no field checks of its own and always accepts.
        return true;
    }

    @Override
    protected java.util.HashMap getExtraParams() {
        HashMap params = new HashMap();
        String nominal;
        // With no adapter or no items the position is -1, so the value falls back to the free-text
        // field, which gives an empty string when that field is hidden too; with "20000" picked in
        // the dropdown, opsi_nominal is "20000".
        if (nominalSpinner.getSelectedItemPosition() >= 0) {
            nominal = nominalSpinner.getSelectedItem().toString();
        } else {
            nominal = nominalInput.getText().toString();
        }
        params.put("opsi_nominal", nominal);
        return params;
    }

    @Override
    protected String getExtraInfo() {
        return customCategory;
    }

    @Override
    protected String getProductName() {
        return featureCode;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.ic_account_circle_black_24dp;
    }

    @Override
    protected String getProductCode() {
        // Reads the code list stored as the tag during view creation; it relies on a product being
        // selected, which the empty-list check above ensures while the screen is open.
        List productCodes = (List) productSpinner.getTag();
        return (String) productCodes.get(productSpinner.getSelectedItemPosition());
    }

    @Override
    protected String getTransactionTitle() {
        // The title is the shown description, not the product code.
        return productSpinner.getSelectedItem().toString();
    }

    @Override
    protected void onPaymentSuccess(String trxId, JSONObject jsonObject) {
    }

}
