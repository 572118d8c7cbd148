/*
 * Bill-payment form for a regional water product that adds a read-only region field. The field's
 * text holds the region name and its tag holds the region code. Tapping the field opens
 * WilayahPDAMActivity for result with request code 10, and the name and code it returns replace
 * the field's values. The field is prefilled from re-topup arguments or, otherwise, from the last
 * region saved in prefs after a successful payment. The region goes to the server as pdam_name and
 * pdam_code and is also encoded into the note.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import id.te.bisabayar.activity.WilayahPDAMActivity;
import id.te.duniapulsaku.R;

import java.util.HashMap;

import org.json.JSONObject;

public class PdamFragment extends BaseBillFragment {
    private EditText pdamInput;

    @Override
    protected void onPaymentSuccess(String trxId, JSONObject result) {
        // Remembers the paid region so the next visit starts with it.
        prefs.putString("last-selected-pdam-name", pdamInput.getText().toString());
        prefs.putString("last-selected-pdam-code", pdamInput.getTag().toString());
    }

    @Override
    protected View createAdditionalView(LayoutInflater inflater, LinearLayout container) {
        toggleSearchMode(true);
        View view = inflater.inflate(R.layout.pdam_additional_field, container, false);
        pdamInput = (EditText) view.findViewById(R.id.wilayah_pdam);
        // A null key listener blocks typing, so the region can only be set through the picker
        // activity.
        pdamInput.setKeyListener(null);
        pdamInput.setOnClickListener(this);
        // The tag starts as "" so getTag().toString() works before any region is chosen.
        pdamInput.setTag("");

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("re-topup-pdam", false)) {
            pdamInput.setText(bundle.getString("pdam_name"));
            pdamInput.setTag(bundle.getString("pdam_code"));
        } else {
            // Without re-topup arguments, the field is prefilled from the region saved on the last
            // successful payment.
            pdamInput.setText(prefs.getString("last-selected-pdam-name"));
            pdamInput.setTag(prefs.getString("last-selected-pdam-code"));
        }
        return view;
    }

    @Override
    protected boolean validateInput() {
        return true;
    }

    @Override
    protected String getProductName() {
        return "pdam";
    }

    @Override
    protected String getNote() {
        // The note is empty when no region name is set; otherwise it is "#<name>#<code>".
        return TextUtils.isEmpty(pdamInput.getText()) ?
                "" :
                "#" + pdamInput.getText().toString() + "#" + pdamInput.getTag().toString();
    }

    @Override
    protected HashMap getExtraParams() {
        HashMap params = new HashMap();
        params.put("pdam_name", pdamInput.getText().toString());
        params.put("pdam_code", pdamInput.getTag().toString());
        return params;
    }

    @Override
    protected String getExtraInfo() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 10 updates the field; a cancelled pick keeps the
        // previous region.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            pdamInput.setText(data.getStringExtra("pdam_name"));
            pdamInput.setTag(data.getStringExtra("pdam_code"));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views go to the base class handler.
        if (v == pdamInput) {
            startActivityForResult(new Intent(context, WilayahPDAMActivity.class), 10);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.ic_water;
    }

    @Override
    protected String getProductCode() {
        return "pdam";
    }

    @Override
    protected String getTransactionTitle() {
        return "PDAM";
    }
}
