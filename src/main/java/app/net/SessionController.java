/*
 * Runs the login exchange and the two on-screen transaction status checks, each as an asynchronous
 * request: a progress dialog is shown before sending and dismissed when the response or failure
 * arrives. Status checks take signed parameters from RequestParamsBuilder and add the transaction
 * fields. They write the returned status into AppDatabase, then show a result dialog whose buttons
 * re-run the same check or open receipt printing. Login builds its own parameter map, hashing the
 * password and any SMS token with device values, then either hands a follow-up step to a
 * LoginCallback or stores the account profile in CustomerPrefs and GuestPrefs. The single
 * progressDialog field is shared by every call, so a newer request replaces the reference to an
 * earlier dialog.
 */
package app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import app.data.ApiEndpoints;
import app.data.AppDatabase;
import app.data.CustomerPrefs;
import app.data.RequestIdGenerator;
import api.ApiErrorHandler;
import app.prefs.GuestPrefs;
import crypto.Hasher;
import app.share.AppLogger;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.share.NetworkChecker;
import app.share.ShareHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.AndroidNetworking;

import id.te.bisabayar.activity.CetakStrukActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles authentication, session management, and status checks:
 * <ul>
 *   <li>Login (with SMS token, method selection)</li>
 *   <li>Bill status and pulsa status checking (with UI dialogs)</li>
 *   <li>Progress dialog management</li>
 * </ul>
 */
public class SessionController {

  private Context context;
  private NetworkChecker network;
  private ApiEndpoints endpoints;
  private ShareHelper deviceInfo;
  /**
   * Most recently shown progress dialog; it stays null until showProgress first runs, which is why
   * dismissProgress checks for null.
   */
  private MaterialDialog progressDialog;

  public SessionController(Context context) {
    this.context = context;
    this.network = new NetworkChecker(context);
    this.endpoints = ApiEndpoints.getInstance();
    this.deviceInfo = new ShareHelper(context);
  }

  /**
   * Does nothing when no progress dialog has been shown yet, so response handlers can call it
   * unconditionally.
   */
  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * Cancelling the progress dialog cancels every pending AndroidNetworking request, not only the
   * one this dialog was shown for.
   */
  private static void onProgressCancelled(DialogInterface dialog) {
    AndroidNetworking.cancelAll();
  }

  private void showProgress() {
    // The dialog is indeterminate. Back cancels it, which triggers the request cancellation above,
    // while touches outside the dialog are ignored.
    progressDialog = (new MaterialDialog.Builder(context)).progress(true, 0).content("Sedang memproses, silakan tunggu..").cancelable(true).canceledOnTouchOutside(false).cancelListener((dialog) -> onProgressCancelled(dialog)).show();
  }

  /**
   * When offline, only the no-internet toast appears: no dialog is shown and nothing is sent.
   */
  public void checkBillStatus(final String destination, final String trxId, final String trxDate, final String product) {
    if (network.isOnline()) {
      showProgress();

      // The base map already carries the command, request ID, time, session user and token, and
      // signature; the four transaction fields are added on top of it.
      HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("bill_status");

      params.put("product", product);
      params.put("destination", destination);
      params.put("trx_id", trxId);
      params.put("trx_date", trxDate);

      RequestSender sender = new RequestSender();
      sender.requestAsync(context, endpoints.getBillStatusUrl(), params, new RequestSender.ResponseCallback() {
        // Re-runs the whole check with a new progress dialog, request ID and time, so each press
        // sends a new signature.
        private void retryCheck(String destination, String trxId, String trxDate, String product, MaterialDialog dialog, DialogAction action) {
          checkBillStatus(destination, trxId, trxDate, product);
        }

        // Opens the receipt screen with the transaction ID and price; the pulsa check passes true
        // as the first flag where this one passes false.
        private void printReceipt(String trxId, double amount, MaterialDialog dialog, DialogAction action) {
          CetakStrukActivity.start(context, trxId, amount, false, true, true);
        }

        @Override
        public void onSuccess(JSONObject json) {
          try {
            // Dismissed before anything else, so the dialog also closes on server errors and on
            // parse exceptions.
            dismissProgress();

            // Any non-zero error_code hands the whole response to ApiErrorHandler, and nothing is
            // stored.
            if (json.getInt("error_code") == 0) {
              JSONObject data = json.getJSONObject("result");

              String status = data.getString("status");
              String snReff = data.getString("sn_reff");
              String message = data.getString("msg");
              String trxCode = data.getString("trx_code");
              // optDouble yields NaN when trx_price is absent or not numeric, and that value flows
              // into both the price text and the receipt call.
              double amount = data.optDouble("trx_price");
              String struk = data.optString("struk", "");

              // The local record is updated before the dialog appears, so it holds the new status
              // even if the user simply closes the dialog.
              AppDatabase.getInstance().updateTransactionStatus(trxId, status, snReff, message, struk);

              // Concatenating a double gives Java's decimal form, so a price of 15000 reaches
              // formatNumber as "15000.0".
              String msg = "ID trx\t\t\t : " + trxId
                  + "\nKode trx\t : " + trxCode
                  + "\nHarga\t\t\t : Rp " + deviceInfo.formatNumber("" + amount)
                  + "\nTujuan\t\t : " + destination
                  + "\nStatus\t\t\t : " + status
                  + "\nSN reff\t\t : " + snReff
                  + "\n\n" + message;

              (new MaterialDialog.Builder(context)).negativeText("Tutup").title("Informasi").content(msg).positiveText("Cek Status").onPositive((dialog, action) -> retryCheck(destination, trxId, trxDate, product, dialog, action)).neutralText("Cetak Struk").onNeutral((dialog, action) -> printReceipt(trxId, amount, dialog, action)).cancelable(false).canceledOnTouchOutside(false).show();
            } else {
              ApiErrorHandler.handle(context, json);
            }
          } catch(Exception e) {
            // A missing result, status, sn_reff, msg or trx_code throws JSONException and ends
            // here. Because the throw happens before the database update, the stored record is
            // left unchanged.
            e.printStackTrace();

            ToastUtil.showError(context, e.getMessage());
          }
        }

        @Override
        public void onFailure(String message) {
          // Transport failures only close the dialog and show the message; no retry is made.
          dismissProgress();

          ToastUtil.showError(context, message);
        }
      });
    } else {
      DialogUtil.showNoInternetToast(context);
    }
  }

  /**
   * Same flow as checkBillStatus, but it sends the pulsa_status command with a code field and
   * reads the pulsa status URL.
   */
  public void checkPulsaStatus(final String destination, final String trxId, final String trxDate, final String code) {
    if (network.isOnline()) {
      showProgress();

      HashMap<String, String> params = new RequestParamsBuilder(context).buildRequest("pulsa_status");

      params.put("code", code);
      params.put("destination", destination);
      params.put("trx_id", trxId);
      params.put("trx_date", trxDate);

      RequestSender sender = new RequestSender();
      sender.requestAsync(context, endpoints.getPulsaStatusUrl(), params, new RequestSender.ResponseCallback() {
        private void retryCheck(String destination, String trxId, String trxDate, String code, MaterialDialog dialog, DialogAction action) {
          checkPulsaStatus(destination, trxId, trxDate, code);
        }

        private void printReceipt(String trxId, double amount, MaterialDialog dialog, DialogAction action) {
          CetakStrukActivity.start(context, trxId, amount, true, true, true);
        }

        @Override
        public void onSuccess(JSONObject json) {
          try {
            dismissProgress();

            if (json.getInt("error_code") == 0) {
              JSONObject data = json.getJSONObject("result");

              String status = data.getString("status");
              String snReff = data.getString("sn_reff");
              String message = data.getString("msg");
              String trxCode = data.getString("trx_code");
              double amount = data.optDouble("trx_price");
              String struk = data.optString("struk", "");

              AppDatabase.getInstance().updateTransactionStatus(trxId, status, snReff, message, struk);

              String msg = "ID trx\t\t\t : " + trxId
                  + "\nKode trx\t : " + trxCode
                  + "\nHarga\t\t\t : Rp " + deviceInfo.formatNumber("" + amount)
                  + "\nTujuan\t\t : " + destination
                  + "\nStatus\t\t\t : " + status
                  + "\nSN reff\t\t : " + snReff
                  + "\n\n" + message;

              (new MaterialDialog.Builder(context)).negativeText("Tutup").title("Informasi").content(msg).positiveText("Cek Status").onPositive((dialog, action) -> retryCheck(destination, trxId, trxDate, code, dialog, action)).neutralText("Cetak Struk").onNeutral((dialog, action) -> printReceipt(trxId, amount, dialog, action)).cancelable(false).canceledOnTouchOutside(false).show();
            } else {
              ApiErrorHandler.handle(context, json);
            }
          } catch(Exception e) {
            e.printStackTrace();

            ToastUtil.showError(context, e.getMessage());
          }
        }

        @Override
        public void onFailure(String message) {
          dismissProgress();

          ToastUtil.showError(context, message);
        }
      });
    } else {
      DialogUtil.showNoInternetToast(context);
    }
  }

  /**
   * Login uses its own parameter map rather than RequestParamsBuilder, because it needs password,
   * token and device fields and has no session token yet. The smsToken and methodToken arguments
   * carry the answers to the follow-up steps reported through callback.
   */
  public void login(final String username, final String plainPassword, final String latitude, final String longitude, final boolean savePassword, String smsToken, String methodToken, final SessionController.LoginCallback callback) {
    String deviceNumber = deviceInfo.getDeviceName();
    String deviceHardware = deviceInfo.getDeviceBrand();
    String deviceAndroidId = deviceInfo.getDeviceId();

    String reqId = RequestIdGenerator.getInstance().generate();
    String time = "" + System.currentTimeMillis();

    // The token itself is never written to the log.
    AppLogger.log("input_sms_token: " + (TextUtils.isEmpty(smsToken) ? "" : "[hidden]"));

    // The progress dialog appears before hashing and sending, and it is closed only by the
    // response handlers.
    showProgress();

    // A 32-character password is taken as already hashed, which is the form stored by
    // setSavedPassword below, and is used as is. Any other length is first hashed with the
    // username, e.g. user "u1" and password "pw" hash "u1#pw".
    String hashedPassword = (plainPassword.length() == 32) ? plainPassword : Hasher.hash(username + "#" + plainPassword);

    // Keeps the length of what was passed in, before hashing, so the remembered-password length
    // can be decided after a successful login.
    int actualPasswordLength = plainPassword.length();

    HashMap<String, String> params = new HashMap<String, String>();

    params.put("cmd", "login");
    params.put("req_id", reqId);
    params.put("time", time);
    params.put("server_id", "247");
    // A non-empty token is sent only as a hash bound to the device name and Android ID; an empty
    // or null token is sent unchanged.
    params.put("input_sms_token", !TextUtils.isEmpty(smsToken) ? Hasher.hash(smsToken + "#" + deviceNumber + "#" + deviceAndroidId) : smsToken);
    params.put("user", username);
    // The password is hashed a second time with the device values, so the same account produces a
    // different password field on each device.
    params.put("password", Hasher.hash(hashedPassword + "#" + deviceNumber + "#" + deviceAndroidId));
    // Uses the same signature formula as RequestParamsBuilder, built here from the device values
    // read above.
    params.put("signature", "61:" + Hasher.hash("61#" + reqId + "#" + time + "#SIGNATURE_KEY_PLACEHOLDER#" + deviceNumber + "#" + deviceAndroidId));
    params.put("device_android_id", deviceAndroidId);
    params.put("device_imei", deviceNumber);
    params.put("device_os_name", "android");
    params.put("device_os_version", "" + Build.VERSION.SDK_INT);
    params.put("device_lat", latitude);
    params.put("device_long", longitude);
    params.put("device_model", Build.MODEL + " " + Build.DEVICE);
    params.put("device_sim_id", deviceInfo.getDeviceModel());
    params.put("device_sim_serial", deviceHardware);
    params.put("app_version", deviceInfo.getAppVersion());
    params.put("method_token", methodToken);

    RequestSender sender = new RequestSender();
    sender.requestAsync(context, endpoints.getLoginUrl(), params, new RequestSender.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        try {
          dismissProgress();

          if (json.getInt("error_code") == 0) {
            // need_sms_token is checked before need_select_method, so if the server sets both,
            // only the SMS step is reported. With a null callback, either step ends with just the
            // dialog closed.
            if (json.optBoolean("need_sms_token")) {
              if (callback != null) {
                callback.onSmsTokenRequired(json.getJSONObject("sms_token"));
              }
            } else if (json.optBoolean("need_select_method")) {
              if (callback != null) {
                callback.onMethodSelectionRequired(json.optJSONArray("method_token"));
              }
            } else {
              // Every profile field read below is required. A missing one throws after earlier
              // values are already stored, and the login ends in the error toast.
              JSONObject profile = json.getJSONObject("account");
              CustomerPrefs prefs = CustomerPrefs.getInstance();

              prefs.putString("token", json.getString("token"));
              prefs.putString("username", username);
              prefs.putString("saldo", profile.getString("saldo"));
              prefs.putString("id_member", profile.getString("id_member"));
              prefs.putString("nama", profile.getString("nama"));
              prefs.putString("alamat", profile.getString("alamat"));
              prefs.putString("status", profile.getString("status"));
              prefs.putString("bonus", profile.getString("bonus"));
              prefs.putString("hutang", profile.getString("hutang"));
              prefs.putString("agen_baru", profile.getString("agen_baru"));
              prefs.putString("total_agen", profile.getString("total_agen"));
              prefs.putString("jumlah_topup", profile.getString("jumlah_topup"));
              prefs.putString("omset_topup", profile.getString("omset_topup"));
              prefs.putString("jumlah_kirim_saldo", profile.getString("jumlah_kirim_saldo"));
              prefs.putString("omset_kirim_saldo", profile.getString("omset_kirim_saldo"));
              prefs.putString("jumlah_terima_saldo", profile.getString("jumlah_terima_saldo"));
              prefs.putString("omset_terima_saldo", profile.getString("omset_terima_saldo"));
              prefs.putString("total_poin", profile.getString("total_poin"));
              prefs.putString("nama_upline", profile.getString("nama_upline"));
              prefs.setLastLogin(System.currentTimeMillis());
              prefs.setRememberMe(savePassword);
              // Only the hashed form is kept, and it is cleared when the user does not ask to be
              // remembered.
              prefs.setSavedPassword(savePassword ? hashedPassword : "");

              // Typing an 8-character password with remember on stores 8. A later login that
              // reuses the saved 32-character hash is not under 32, so the stored 8 is kept.
              // Turning remember off resets the length to 0.
              if (savePassword) {
                if (actualPasswordLength < 32) {
                  prefs.setPasswordLength(actualPasswordLength);
                }
              } else {
                prefs.setPasswordLength(0);
              }

              // Runs after every preference is written, so GuestPrefs receives the complete
              // profile.
              GuestPrefs.getInstance().saveUser(prefs);

              if (callback != null) {
                callback.onLoginSuccess();
              }
            }
          } else {
            ApiErrorHandler.handle(context, json);
          }
        } catch(Exception e) {
          e.printStackTrace();

          ToastUtil.showError(context, e.getMessage());
        }
      }

      @Override
      public void onFailure(String message) {
        dismissProgress();

        ToastUtil.showError(context, message);
      }
    });
  }

  /**
   * Follow-up steps of the login exchange. onMethodSelectionRequired receives null when the
   * response has no method_token array.
   */
  public interface LoginCallback {
    void onLoginSuccess();

    void onSmsTokenRequired(JSONObject tokenData);

    void onMethodSelectionRequired(JSONArray methods);
  }
}
