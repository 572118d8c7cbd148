/*
 * Configures the shared bill payment screen for PLN non-taglis bills, with a fixed product name,
 * product code, title and power icon. It returns null for both the extra view and the extra
 * request parameters, and it accepts input without further checks.
 */
package app.home;

import id.te.duniapulsaku.R;

import org.json.JSONObject;

public class PlnNonTaglisFragment extends BaseBillFragment {
    @Override
    protected android.view.View createAdditionalView(android.view.LayoutInflater inflater,
            android.widget.LinearLayout container) {
        return null;
    }

    @Override
    protected String getNote() {
        return "";
    }

    @Override
    protected boolean validateInput() {
        return true;
    }

    @Override
    protected java.util.HashMap getExtraParams() {
        return null;
    }

    @Override
    protected String getExtraInfo() {
        return "";
    }

    @Override
    protected String getProductName() {
        return "pln-nontaglis";
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.ic_power;
    }

    @Override
    protected String getProductCode() {
        // The product code that is sent, which differs from the feature name returned by
        // getProductName.
        return "pln_nontaglist";
    }

    @Override
    protected String getTransactionTitle() {
        return "PLN Non-Taglis";
    }

    @Override
    protected void onPaymentSuccess(String trxId, JSONObject result) {
    }
}
