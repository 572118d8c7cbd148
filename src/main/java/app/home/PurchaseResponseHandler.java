/*
 * Handles the server's reply to a voucher purchase, reaching the fragment and product only through
 * its listener. When error_code is 0 it stores the new balance, refreshes the host activity's
 * balance text and saves the transaction to the local database. It then records the transaction on
 * the product and shows a result dialog with close, check status and print receipt actions. Other
 * error codes go to ApiErrorHandler, while JSON errors and network failures appear as error
 * toasts.
 */
package app.home;

import app.data.AppDatabase;
import app.data.PostpaidCodes;
import app.net.RequestSender;
import app.net.SessionController;
import app.share.DialogUtil;
import app.share.ToastUtil;
import api.ApiErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.te.bisabayar.activity.BaseBalanceActivity;
import id.te.bisabayar.activity.CetakStrukActivity;

import org.json.JSONObject;

class PurchaseResponseHandler implements RequestSender.ResponseCallback {
    final PurchaseConfirmListener listener;

    PurchaseResponseHandler(PurchaseConfirmListener listener) {
        this.listener = listener;
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    /**
     * Uses the destination, id and time that onSuccess stored on the product through
     * setTransaction.
     */
    private void checkStatus(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        new SessionController(this.listener.fragment.context).checkPulsaStatus(this.listener.product.getTrxDestination(), this.listener.product.getTrxId(), this.listener.product.getTrxDatetime(), this.listener.product.getCode());
    }

    /**
     * The third argument is the negation of isPostpaidBiller for the fragment's feature. The
     * result dialog stays open after printing, because autoDismiss is off and this path does not
     * dismiss it.
     */
    private void printReceipt(MaterialDialog dialog, DialogAction action) {
        CetakStrukActivity.start(this.listener.fragment.context, this.listener.product.getTrxId(), this.listener.product.getPrice(), !PostpaidCodes.isPostpaidBiller(this.listener.fragment.feature), true, true);
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            // The progress is hidden first so it is gone whichever branch follows.
            this.listener.fragment.hideProgress();
            if (result.getInt("error_code") == 0) {
                // From here on, result is the nested object; every field below is required, and a
                // missing one throws into the catch, which shows it as a toast.
                result = result.getJSONObject("result");
                String trxId = result.getString("trx_id");
                String trxDatetime = result.getString("trx_datetime");
                String trxDestination = result.getString("trx_destination");
                String trxCode = result.getString("trx_code");
                double trxPrice = result.getDouble("trx_price");
                String status = result.getString("status");
                String snReff = result.getString("sn_reff");
                double currentBalance = result.getDouble("saldo");
                String message = result.getString("msg");
                String product = this.listener.product.getDescription();

                // The balance is stored as the text of a double, so 50000 is stored as "50000.0".
                this.listener.fragment.prefs.putString("saldo", currentBalance + "");
                ((BaseBalanceActivity) this.listener.fragment.getActivity()).updateSaldoText();
                // The product description comes from the selected item, not the reply; feature and
                // category come from the fragment.
                AppDatabase.getInstance().insertTransaction(
                        trxId, trxDatetime, trxCode, product, trxPrice,
                        trxDestination, status, snReff, currentBalance, message,
                        this.listener.fragment.feature, "", "", "", "", this.listener.fragment.category);
                // Saved on the product so later status checks, here and from VoucherFragment's
                // confirmation dialog, have this transaction's destination, id and time.
                this.listener.product.setTransaction(trxId, trxDatetime, trxDestination);
                // Tabs line up the labels; the price goes through formatNumber as text, for
                // example "10000.0".
                String info = "ID trx\t\t\t : " + trxId + "\nKode trx\t : " + trxCode + "\nHarga\t\t\t : Rp " + this.listener.fragment.uiHelper.formatNumber(trxPrice + "") + "\nTujuan\t\t : " + trxDestination + "\nStatus\t\t\t : " + status + "\nSN reff\t\t : " + snReff + "\n\n" + message;
                // Auto-dismiss and cancelling are off, so the dialog closes only through Tutup or
                // Cek Status, and Cetak Struk leaves it open for a later action.
                new MaterialDialog.Builder(this.listener.fragment.context)
                        .autoDismiss(false)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .title(this.listener.fragment.uiHelper.capitalize(status))
                        .content(info)
                        .positiveText("Tutup")
                        .neutralText("Cek Status")
                        .negativeText("Cetak Struk")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dlg, DialogAction which) {
                                PurchaseResponseHandler.dismissDialog(dlg, which);
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dlg, DialogAction which) {
                                PurchaseResponseHandler.this.checkStatus(dlg, which);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dlg, DialogAction which) {
                                PurchaseResponseHandler.this.printReceipt(dlg, which);
                            }
                        })
                        .show();
                return;
            }
            ApiErrorHandler.handle(this.listener.fragment.context, result);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showError(this.listener.fragment.context, e.getMessage());
        }
    }

    @Override
    public void onFailure(String s) {
        // A network failure hides the progress and shows the given message; nothing is saved.
        this.listener.fragment.hideProgress();
        ToastUtil.showError(this.listener.fragment.context, s);
    }
}
