/*
 * Positive-button handler of the purchase confirmation dialog. It reads the product from the
 * dialog's tag, asks PinVerifier for the PIN, then sends the payment request, whose reply goes to
 * PaymentResponseCallback. selectedProduct is shared with that callback and is overwritten on
 * every click.
 */
package app.home;

import java.util.HashMap;

import app.data.ApiEndpoints;
import app.net.PinVerifier;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.ProductItem;

class PinConfirmListener implements MaterialDialog.SingleButtonCallback {
    final PlnProductClickListener clickListener;
    ProductItem selectedProduct;
    /**
     * This is the trimmed customer ID captured when the confirmation dialog was built, not re-read
     * from the field.
     */
    final String customerId;

    PinConfirmListener(PlnProductClickListener clickListener, String customerId) {
        this.clickListener = clickListener;
        this.customerId = customerId;
    }

    private void sendPayment(String customerId, String pin) {
        clickListener.fragment.showProcessingProgress();
        RequestParamsBuilder builder = new RequestParamsBuilder(clickListener.fragment.context);
        HashMap<String, String> params = builder.buildRequest("pulsa_pay");
        // The phone number is read from the fragment at send time. It is empty when the phone
        // section is hidden.
        params.put("phone_customer", clickListener.fragment.phoneField.getText().toString());
        params.put("pin", pin);
        params.put("destination", customerId);
        params.put("code", selectedProduct.getCode());
        // The price is sent as the double's text, for example "20000.0".
        params.put("price", selectedProduct.getPrice() + "");
        RequestSender sender = new RequestSender();
        sender.requestAsync(clickListener.fragment.context, ApiEndpoints.getInstance().getPulsaPayUrl(), params, new PaymentResponseCallback(this));
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        selectedProduct = (ProductItem) dialog.getTag();
        // Ask for the PIN first, then send the payment
        PinVerifier.VerificationCallback verificationCallback = pin -> sendPayment(customerId, pin);
        PinVerifier.getAuthToken(clickListener.fragment.context, verificationCallback);
    }
}
