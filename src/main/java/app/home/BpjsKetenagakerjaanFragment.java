/*
 * Bill-payment form for an employment insurance product that adds a "pay until" month spinner to
 * the base bill form. The spinner lists twelve months, starting with the current one, and its
 * selected index is sent as add_month and encoded into the note. Changing the month calls
 * resetInquiry. Arguments flagged for this product's re-topup preselect the month whose label
 * equals the "bulan" argument. The remaining overrides return this product's name, code, logo,
 * title and customer-id label.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class BpjsKetenagakerjaanFragment extends BaseBillFragment {
    private Spinner monthSpinner;

    /**
     * Maps a Calendar.MONTH value, where 0 is January, to its Indonesian name; any index outside
     * 0..11 gives an empty string.
     */
    private String monthName(int i) {
        String[] months = {
                "Januari", "Februari", "Maret", "April",
                "Mei", "Juni", "Juli", "Agustus",
                "September", "Oktober", "November", "Desember"
        };
        if (i < 0 || i >= months.length) return "";
        return months[i];
    }

    @Override
    protected void onPaymentSuccess(String trxId, JSONObject result) {

    }

    @Override
    protected View createAdditionalView(LayoutInflater inflater, LinearLayout container) {
        toggleSearchMode(true);
        View view = inflater.inflate(R.layout.bpjs_additional_field, container, false);
        monthSpinner = (Spinner) view.findViewById(R.id.spinner_bayar_sampai);

        Calendar calendar = Calendar.getInstance();
        // Builds 12 labels: the current month plus 11 more; calendar.add rolls the year, so
        // starting in December of year Y the second label is "Januari Y+1".
        ArrayList<String> months = new ArrayList<>();
        months.add(monthName(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
        for (int i = 0; i < 11; ++i) {
            calendar.add(Calendar.MONTH, 1);
            months.add(monthName(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, months);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(adapter);

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Every reported selection, including the spinner's first one, calls the base
                // class's resetInquiry.
                resetInquiry();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });

        Bundle bundle = getArguments();
        // Only this product's own re-topup flag is checked; the "bulan" text must match a label
        // case-insensitively, otherwise the first month stays selected.
        if (bundle != null && bundle.getBoolean("re-topup-bpjs-ketenagakerjaan", false)) {
            String bulan = bundle.getString("bulan", "");
            for (int i = 0; i < months.size(); ++i) {
                String m = months.get(i);
                if (bulan.equalsIgnoreCase(m)) {
                    monthSpinner.setSelection(i);
                    break;
                }
            }
        }

        return view;
    }

    @Override
    protected boolean validateInput() {
        return true;
    }

    @Override
    protected String getNote() {
        // Note format is "#<index>#<label>", e.g. "#0#<current month label>" when nothing was
        // changed.
        return "#" + monthSpinner.getSelectedItemPosition() + "#" + monthSpinner.getSelectedItem().toString();
    }

    @Override
    protected HashMap getExtraParams() {
        HashMap params = new HashMap();
        // add_month is the spinner index as a string, counting months past the current one.
        params.put("add_month", monthSpinner.getSelectedItemPosition() + "");
        return params;
    }

    @Override
    protected String getExtraInfo() {
        return "";
    }

    @Override
    protected String getCustomerIdLabel() {
        return "No. KTP";
    }

    @Override
    protected String getProductName() {
        return "bpjs-ketenagakerjaan";
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.bpjs_ketenagakerjaan;
    }

    @Override
    protected String getProductCode() {
        return "bpjs_ketenagakerjaan";
    }

    @Override
    protected String getTransactionTitle() {
        return "BPJS Ketenagakerjaan";
    }
}
