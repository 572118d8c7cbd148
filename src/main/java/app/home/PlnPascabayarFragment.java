/*
 * Configures the shared bill payment screen for PLN postpaid bills, with a fixed product name,
 * product code, title and power icon. It adds no extra view or request parameters and accepts
 * input without further checks.
 */
package app.home;

import id.te.duniapulsaku.R;

import org.json.JSONObject;

public class PlnPascabayarFragment extends BaseBillFragment {
    @Override
    protected android.view.View createAdditionalView(android.view.LayoutInflater inflater,
            android.widget.LinearLayout container) {
        // Passes false to toggleSearchMode, while BillProductFragment passes true, and then adds
        // no extra view.
        toggleSearchMode(false);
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
        return "pln-pascabayar";
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.ic_power;
    }

    @Override
    protected String getProductCode() {
        return "pln_pasca";
    }

    @Override
    protected String getTransactionTitle() {
        return "PLN Pascabayar";
    }

    @Override
    protected void onPaymentSuccess(String trxId, JSONObject result) {
    }
}
