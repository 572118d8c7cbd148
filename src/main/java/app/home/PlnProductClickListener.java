/*
 * Buy-button handler for each product row. It checks the lookup requirement and the customer ID,
 * then shows a confirmation dialog whose "YA" button hands over to PinConfirmListener. The dialog
 * carries the product as its tag, which both PinConfirmListener and checkStatus read back. A "Cek
 * Status" button appears only when the product already holds a transaction from an earlier
 * payment.
 */
package app.home;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.net.SessionController;
import app.share.DialogUtil;
import app.share.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;

import app.model.ProductItem;

class PlnProductClickListener implements View.OnClickListener {
    final PlnPrabayarFragment fragment;

    PlnProductClickListener(PlnPrabayarFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The product is read from the dialog's tag, set with b.tag below. Its stored transaction
     * fields drive the status query.
     */
    private void checkStatus(MaterialDialog dialog, DialogAction action) {
        ProductItem product = (ProductItem) dialog.getTag();
        new SessionController(fragment.context).checkPulsaStatus(product.getTrxDestination(), product.getTrxId(), product.getTrxDatetime(), product.getCode());
    }

    @Override
    public void onClick(View view) {
        // Some product lists require a successful customer lookup before buying
        if (fragment.mustCheckFirst && TextUtils.isEmpty(fragment.customerName)) {
            ToastUtil.showInfo(fragment.context, "Silakan periksa ID pelanggan PLN terlebih dahulu");
            return;
        }
        // The tag was set to the row's ProductItem in PlnPrabayarFragment.showProducts.
        ProductItem selectedProduct = (ProductItem) view.getTag();
        final String customerId = fragment.customerIdField.getText().toString().trim();
        if (TextUtils.isEmpty(customerId)) {
            ToastUtil.showInfo(fragment.context, "Silakan masukkan ID pelanggan PLN");
            return;
        }
        if (fragment.activityHelper.isOnline()) {
            // Empty parts leave extra spaces. For example, ID "12345", no name and phone "0812"
            // give "12345  0812", and with no name and no phone the trim reduces "12345  " to
            // "12345".
            String destination = customerId + " " + fragment.customerName + " " + fragment.phoneField.getText().toString().trim();
            // The destination is wrapped in <b> tags, so the dialog shows it in bold once the
            // message goes through Html.fromHtml.
            String message = selectedProduct.getDescription() + " (" + selectedProduct.getCode() + ") Rp " + fragment.uiHelper.formatNumber(selectedProduct.getPrice() + "") + ", tujuan <b>" + destination.trim() + "</b> ?";
            Spanned spannedMessage;
            // On API 24 and up, the flag-taking fromHtml is used. Older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannedMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spannedMessage = Html.fromHtml(message);
            }

            Builder b = new Builder(fragment.context);
            b.tag(selectedProduct);
            b.title("Konfirmasi Pembelian");
            b.content(spannedMessage);
            b.negativeText("Batal");
            b.positiveText("YA");
            // Each dialog gets its own PinConfirmListener, holding the customer ID captured here.
            b.onPositive(new PinConfirmListener(this, customerId));
            // Only a product stamped by PaymentResponseCallback.setTransaction offers a status
            // check from this dialog.
            if (selectedProduct.hasTransaction()) {
                b.neutralText("Cek Status");
                b.onNeutral((dialog, action) -> checkStatus(dialog, action));
            }
            b.show();
        } else {
            DialogUtil.showNoInternetToast(fragment.context);
        }
    }

}
