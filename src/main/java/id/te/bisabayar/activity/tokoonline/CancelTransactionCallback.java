/*
 * Handles the response to the cancel request from DetailTransaksiLelangActivity, using that
 * activity for its context, its loading dialog and its connectivity check. On an "ok" code it
 * shows the server's "info" text in a dialog, and clicking that dialog reloads the invoice detail
 * so the screen shows the new status.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.DialogInterface;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import app.share.DialogUtil;
import app.share.ToastUtil;

import org.json.JSONObject;

import api.ApiErrorHandler;

class CancelTransactionCallback implements JSONObjectRequestListener {

    final DetailTransaksiLelangActivity activity;

    CancelTransactionCallback(DetailTransaksiLelangActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // The loading dialog is dismissed before parsing, so a malformed response still clears
            // it.
            activity.dismissLoadingDialog();
            String code = jsonObject.getString("code");
            if (code.equalsIgnoreCase("ok")) {
                JSONObject data = jsonObject.getJSONObject("data");
                ToastUtil.showDialog(activity.context, "Berhasil", data.getString("info"), this::onSuccessConfirmed);
            } else {
                ToastUtil.showFailure(activity.context, "Maaf transaksi gagal dibatalkan");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(activity.context, "Error membatalkan transaksi: " + e.getMessage());
        }
    }

    @Override
    public void onError(ANError error) {
        try {
            ApiErrorHandler.handle(activity.context, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads through the activity's loadDetail when online; otherwise shows the no-internet
     * toast.
     */
    private void onSuccessConfirmed(DialogInterface dialogInterface, int i) {
        if (activity.serverHelper.isOnline()) {
            activity.loadDetail();
        } else {
            DialogUtil.showNoInternetToast(activity.context);
        }
    }
}
