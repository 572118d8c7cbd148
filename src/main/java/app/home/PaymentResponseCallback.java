/*
 * Handles the server's reply to the payment request sent by PinConfirmListener, reaching the
 * fragment, the selected product and the UI helpers through
 * confirmListener.clickListener.fragment. When error_code is 0 it reads the transaction from
 * "result", saves the new balance in prefs, refreshes the activity's balance text, records the
 * transaction in the local database, stores it on the selected product and shows a summary dialog.
 * That dialog's buttons close it, run a status check for the stored transaction, or open the
 * receipt screen. Other codes go to ApiErrorHandler, and exceptions and request failures end in a
 * toast.
 */
package app.home;

import org.json.JSONObject;

import app.data.AppDatabase;
import app.data.PostpaidCodes;
import app.net.RequestSender;
import app.net.SessionController;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.share.ShareHelper;

import api.ApiErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;

import id.te.bisabayar.activity.BaseBalanceActivity;
import id.te.bisabayar.activity.CetakStrukActivity;

class PaymentResponseCallback implements RequestSender.ResponseCallback {
    /**
     * Holds the listener that sent the request. Its selectedProduct is read here and again later
     * by checkStatus, so it must still be the product that was paid for.
     */
    final PinConfirmListener confirmListener;

    PaymentResponseCallback(PinConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Handler for the "Tutup" button. The dialog is built with autoDismiss(false), so it stays
     * open until it is dismissed here.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    /**
     * Closes the summary, then asks SessionController for the status. It passes the destination,
     * ID and time that onSuccess stored on the product through setTransaction, plus the product
     * code.
     */
    private void checkStatus(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        new SessionController(confirmListener.clickListener.fragment.context).checkPulsaStatus(confirmListener.selectedProduct.getTrxDestination(), confirmListener.selectedProduct.getTrxId(), confirmListener.selectedProduct.getTrxDatetime(), confirmListener.selectedProduct.getCode());
    }

    /**
     * Opens the receipt screen with the transaction ID and price captured when the dialog was
     * built. This handler does not dismiss the summary, and autoDismiss is off, so the summary
     * stays open behind the receipt screen.
     */
    private void openReceiptPrint(String transactionId, double transactionPrice, MaterialDialog dialog, DialogAction action) {
        boolean saveStatus = true;
        CetakStrukActivity.start(confirmListener.clickListener.fragment.context, transactionId, transactionPrice, !PostpaidCodes.isPostpaidBiller("pln-prabayar"), saveStatus, true);
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // Both callbacks hide the progress indicator first, so it is gone whatever the
            // outcome.
            confirmListener.clickListener.fragment.hideProgress();
            // A missing key throws JSONException. The catch at the end turns that into a toast.
            int errorCode = response.getInt("error_code");
            if (errorCode == 0) {
                // Every field is read with a throwing getter. One missing key stops the success
                // path before the balance or the database is touched.
                JSONObject result = response.getJSONObject("result");
                String trxId = result.getString("trx_id");
                String trxDatetime = result.getString("trx_datetime");
                String trxDestination = result.getString("trx_destination");
                String trxCode = result.getString("trx_code");
                double trxPrice = result.getDouble("trx_price");
                String trxStatus = result.getString("status");
                String trxSnReff = result.getString("sn_reff");
                double saldo = result.getDouble("saldo");
                String trxMsg = result.getString("msg");
                // The description comes from the locally held product, not from the response.
                String trxDescription = confirmListener.selectedProduct.getDescription();
                // The balance is stored as text through string concatenation. For example,
                // 150000.0 is saved as "150000.0".
                confirmListener.clickListener.fragment.prefs.putString("saldo", saldo + "");
                ((BaseBalanceActivity) confirmListener.clickListener.fragment.getActivity()).updateSaldoText();
                // customerName is whatever the last successful lookup left. It is empty when no
                // lookup succeeded.
                String biller = "pln-prabayar";
                String customerName = confirmListener.clickListener.fragment.customerName;
                String customerPhone = confirmListener.clickListener.fragment.phoneField.getText().toString().trim();
                String customerDetail = confirmListener.clickListener.fragment.detailText.getText().toString();
                // The receipt text and the category are stored empty for this kind of transaction.
                String struk = "";
                String category = "";
                AppDatabase.getInstance().insertTransaction(trxId, trxDatetime, trxCode, trxDescription, trxPrice, trxDestination, trxStatus, trxSnReff, saldo, trxMsg, biller, customerName, customerPhone, customerDetail, struk, category);
                // Stamping the transaction on the product lets checkStatus here, and the "Cek
                // Status" button in PlnProductClickListener, query it later.
                confirmListener.selectedProduct.setTransaction(trxId, trxDatetime, trxDestination);
                final ShareHelper helper = confirmListener.clickListener.fragment.uiHelper;
                // The tabs line up the labels in the dialog body. The price is formatted from the
                // double's text form, such as "20000.0".
                String msg = "ID trx\t\t\t : " + trxId;
                msg += "\nKode trx\t : " + trxCode;
                msg += "\nHarga\t\t\t : Rp " + helper.formatNumber(trxPrice + "");
                msg += "\nTujuan\t\t : " + trxDestination;
                msg += "\nStatus\t\t\t : " + trxStatus;
                msg += "\nSN reff\t\t : " + trxSnReff;
                msg += "\n\n" + trxMsg;
                // Back presses and outside touches cannot cancel the dialog. The "Tutup" and "Cek
                // Status" handlers are the ones that close it.
                new Builder(confirmListener.clickListener.fragment.context).cancelable(false).autoDismiss(false)
                        .canceledOnTouchOutside(false).title(helper.capitalize(trxStatus)).content(msg)
                        .positiveText("Tutup").neutralText("Cek Status").negativeText("Cetak Struk")
                        .onPositive((dialog, action) -> dismissDialog(dialog, action))
                        .onNeutral((dialog, action) -> checkStatus(dialog, action))
                        .onNegative((dialog, action) -> openReceiptPrint(trxId, trxPrice, dialog, action)).show();
            } else ApiErrorHandler.handle(confirmListener.clickListener.fragment.context, response);
        } catch (Exception exception) {
            // This also catches a ClassCastException when the hosting activity is not a
            // BaseBalanceActivity. The raw exception message is shown to the user.
            exception.printStackTrace();
            ToastUtil.showInfo(confirmListener.clickListener.fragment.context, exception.getMessage());
        }

    }

    @Override
    public void onFailure(String errorMessage) {
        // Transport failures show the sender's message. Nothing is written to prefs or to the
        // database.
        confirmListener.clickListener.fragment.hideProgress();
        ToastUtil.showInfo(confirmListener.clickListener.fragment.context, errorMessage);
    }
}
