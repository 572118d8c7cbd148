/*
 * Handles the YES button of the voucher purchase confirmation. It takes the chosen product from
 * the dialog's tag, asks PinVerifier for the PIN, and then sends a pulsa_pay request with the PIN,
 * destination, product code and price. The reply goes to PurchaseResponseHandler, which reads this
 * listener's fragment and product, so product must be set before the request goes out.
 */
package app.home;

import app.data.ApiEndpoints;
import app.model.ProductItem;
import app.net.PinVerifier;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

class PurchaseConfirmListener implements MaterialDialog.SingleButtonCallback {
    final VoucherFragment fragment;
    final String phoneNumber;
    /**
     * Set on each click from the dialog tag; PurchaseResponseHandler later reads and updates it.
     */
    ProductItem product;

    PurchaseConfirmListener(VoucherFragment f, String phoneNumber) {
        this.fragment = f;
        this.phoneNumber = phoneNumber;
    }

    private void submitPurchase(String phone, String pin) {

        // PurchaseResponseHandler hides this progress on both success and failure.
        this.fragment.showProcessingProgress();
        HashMap params = new RequestParamsBuilder(this.fragment.context).buildRequest("pulsa_pay");
        params.put("pin", pin);
        params.put("destination", phone);
        params.put("code", this.product.getCode());
        // The price is sent as the text of a double, so 10000 is sent as "10000.0".
        params.put("price", this.product.getPrice() + "");

        new RequestSender().requestAsync(this.fragment.context, ApiEndpoints.getInstance().getPulsaPayUrl(), params, new PurchaseResponseHandler(this));
    }


    @Override
    public void onClick(MaterialDialog dlg, DialogAction which) {
        // VoucherFragment.onPhoneSelected sets the dialog's tag to the selected product.
        this.product = (ProductItem) dlg.getTag();
        PinVerifier.getAuthToken(this.fragment.context, pin -> submitPurchase(phoneNumber, pin));
    }
}
