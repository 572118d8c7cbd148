/*
 * Handles the server reply to a cancellation sent from the detail screen. It dismisses the
 * activity's loading dialog, shows the server's "info" text in a dialog on an "ok" code, and when
 * that dialog is confirmed reloads the detail through fetchDetail so the new status appears. A
 * failure code gives a toast, and transport errors go to ApiErrorHandler.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.DialogInterface;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import api.ApiErrorHandler;
import app.share.DialogUtil;
import app.share.ToastUtil;

import org.json.JSONObject;

class CancelTransaksiCallback implements JSONObjectRequestListener {
    final DetailTransaksiTokoOnlineActivity activity;

    CancelTransaksiCallback(DetailTransaksiTokoOnlineActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches the dialog click listener signature; connectivity is checked again because the user
     * may confirm long after the reply.
     */
    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        // reload the detail after a successful cancellation
        if (activity.serverHelper.isOnline()) {
            activity.fetchDetail();
        } else {
            DialogUtil.showNoInternetToast(activity.context);
        }
    }

    @Override
    public void onResponse(JSONObject json) {
        try {
            activity.dismissLoadingDialog();

            // A code other than "ok" (case ignored) only shows a failure toast; a missing key or
            // "info" throws and is shown as an error toast.
            if (json.getString("code").equalsIgnoreCase("ok")) {
                JSONObject data = json.getJSONObject("data");
                ToastUtil.showDialog(
                        activity.context,
                        "Berhasil",
                        data.getString("info"),
                        this::onSuccessConfirmed
                );

            } else {
                ToastUtil.showFailure(activity.context, "Maaf transaksi gagal dibatalkan");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogUtil.showToast(activity.context, "Error membatalkan transaksi: " + ex.getMessage());
        }
    }

    @Override
    public void onError(ANError error) {
        try {
            // Errors are delegated to the shared handler; anything it throws is only logged.
            ApiErrorHandler.handle(activity.context, error);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
