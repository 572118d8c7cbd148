/*
 * Handles the reply to a bill payment request sent by BaseBillFragment. On success it stores the
 * new balance, writes the transaction to the local database, calls the fragment's onPaymentSuccess
 * hook, shows a result dialog with close, status-check and receipt actions, and finally caches the
 * result under the typed customer ID for later status checks. It reads the fragment's
 * package-private fields directly, so it must be created from an instance whose views are already
 * bound.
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

class PaymentResponseHandler implements RequestSender.ResponseCallback {
    final BaseBillFragment fragment;
    /**
     * The ID the user typed, used as the inquiryCache key; it may differ from the trx_destination
     * the server returns.
     */
    final String destination;

    PaymentResponseHandler(BaseBillFragment fragment, String destination) {
        this.fragment = fragment;
        this.destination = destination;
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            fragment.hideProgress();

            // Each result key read below is required; one missing key throws before the database
            // write and the cache entry, and only the catch toast appears.
            int code = data.getInt("error_code");
            if(code == 0){
                JSONObject result = data.getJSONObject("result");

                String TrxId = result.getString("trx_id");
                String trxTime = result.getString("trx_datetime");
                String TrxDestination = result.getString("trx_destination");
                String TrxCode = result.getString("trx_code");
                double price = result.getDouble("trx_price");
                String status = result.getString("status");
                String snReff = result.getString("sn_reff");
                double saldo = result.getDouble("saldo");
                String message = result.getString("msg");
                String transactionTitle = fragment.getTransactionTitle();

                // update saldo; the balance text is redrawn only while the screen is still there
                fragment.prefs.putString("saldo", saldo+"");
                // The saved balance always updates, but the on-screen text is redrawn only while
                // attached, and the activity must be a BaseBalanceActivity for the cast.
                if (fragment.getActivity() != null) {
                    ((BaseBalanceActivity)fragment.getActivity()).updateSaldoText();
                }

                AppDatabase db = AppDatabase.getInstance();
                // The note column joins the inquiry detail text and the subclass note with a
                // newline, trimmed, so an empty detail and note "X" store just "X".
                db.insertTransaction(
                        TrxId,
                        trxTime,
                        TrxCode,
                        transactionTitle,
                        price,
                        TrxDestination,
                        status,
                        snReff,
                        saldo,
                        message,
                        fragment.getProductName(),
                        fragment.customerName,
                        fragment.phoneInput.getText().toString().trim(),
                        (fragment.customerDetailText.getText().toString() + "\n" + fragment.getNote()).trim(),
                        result.getString("struk"),
                        fragment.getExtraInfo());

                fragment.onPaymentSuccess(TrxId,data);

                String priceFormatted = fragment.uiHelper.formatNumber(""+price);
                message = "ID trx\t\t\t : " + TrxId + "\n"
                        + "Kode trx\t : " + TrxCode + "\n"
                        + "Harga\t\t\t : Rp " + priceFormatted + "\n"
                        + "Tujuan\t\t : " + TrxDestination  + "\n"
                        + "Status\t\t\t : " + status  + "\n"
                        + "SN reff\t\t : " + snReff  + "\n\n"
                        + message;

                // autoDismiss is off, so only the close and status buttons dismiss; the receipt
                // button leaves the dialog open behind the receipt screen.
                new MaterialDialog.Builder(fragment.context)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .autoDismiss(false)
                        .title(fragment.uiHelper.capitalize(status))
                        .content(message)
                        .positiveText("Tutup")
                        .neutralText("Cek Status")
                        .negativeText("Cetak Struk")
                        .onPositive((d,w)-> dismissDialog(d,w))
                        .onNeutral((d,w)-> checkStatus(TrxDestination,TrxId,trxTime,d,w))
                        .onNegative(((dialog, dialogAction) -> printReceipt(TrxId,price,dialog,dialogAction)))
                        .show();

                //simpan data untuk validasi cek status, by "destination"
                fragment.inquiryCache.put(destination,result);
            }else{
                ApiErrorHandler.handle(fragment.context, data);
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showInfo(fragment.context,e.getMessage());
        }
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction dialogAction) {
        dialog.dismiss();
    }

    private void checkStatus(String destination, String trxId, String trxTime, MaterialDialog dialog, DialogAction dialogAction){
        dialog.dismiss();
        SessionController sc = new SessionController(fragment.context);
        sc.checkBillStatus(destination, trxId, trxTime, fragment.getProductCode());
    }

    private void printReceipt(String trxId, double price, MaterialDialog dialog, DialogAction action) {
        // The third flag is true only when PostpaidCodes does not treat the fragment's product
        // name as a postpaid biller.
        CetakStrukActivity.start(fragment.context, trxId, price, !PostpaidCodes.isPostpaidBiller(fragment.getProductName()),true,true);
    }

    @Override
    public void onFailure(String err) {
        fragment.hideProgress();
        ToastUtil.showInfo(fragment.context,err);
    }
}
