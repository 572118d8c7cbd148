/*
 * Handles the server reply to the transfer request that TransferSaldoActivity sends, and reads and
 * changes that activity's package-visible fields. On error_code 0 it clears the amount and member
 * input, stores any new saldo and refreshes the header, then saves each returned message to the
 * local chat table and shows them all in one toast. Other codes go to ApiErrorHandler.
 */
package id.te.bisabayar.activity;

import api.ApiErrorHandler;

import app.data.AppDatabase;

import app.net.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

import app.share.DialogUtil;
import app.share.ToastUtil;

class TransferResultCallback implements RequestSender.ResponseCallback {
    final TransferSaldoActivity activity;
    TransferResultCallback(TransferSaldoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {
            // The loading dialog is dismissed first, so it still closes when a later JSON read
            // throws into the catch below.
            activity.dismissLoadingDialog();
            int errorCode = jsonObject.getInt("error_code");
            if (errorCode == 0) {
                this.activity.nominalField.setText("");
                this.activity.clearMemberInput();
                // The reply carries the balance after the transfer, as the purchase replies do;
                // the header shows it.
                if (jsonObject.has("saldo")) {
                    this.activity.preferences.putString("saldo", jsonObject.getString("saldo"));
                    this.activity.refreshBalance();
                }
                // optJSONArray gives null when result is absent or is not an array, and then
                // nothing is stored or shown.
                JSONArray resultArray = jsonObject.optJSONArray("result");
                if (resultArray != null) {
                    StringBuilder resultText = new StringBuilder();

                    for(int i = 0; i < resultArray.length(); ++i) {
                        JSONObject msgObj = resultArray.getJSONObject(i);
                        String datetime = msgObj.getString("datetime");
                        String content = msgObj.getString("msg");
                        // Each message is stored with an empty sender, and the chat key falls back
                        // to trx when chat_key is missing.
                        AppDatabase.getInstance().insertChat(content, datetime, "", msgObj.optString("chat_key", "trx"));
                        resultText.append("\n\n");
                        resultText.append(content);
                        resultText.append("\n").append(datetime);
                    }

                    // Each message is written after two newlines, so trim drops the leading blank
                    // lines. For example, two messages give m1, dt1, a blank line, then m2, dt2.
                    String finalResult = resultText.toString().trim();
                    ToastUtil.showInfo(this.activity.context, finalResult);
                }
            } else {
                ApiErrorHandler.handle(this.activity.context, jsonObject);
            }
        } catch (Exception e) {
            // Any JSON error ends here, including a missing error_code, a result item without
            // datetime or msg, or a saldo that is not a string. Its message is toasted.
            e.printStackTrace();
            ToastUtil.showInfo(this.activity.context, e.getMessage());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        this.activity.dismissLoadingDialog();
        ToastUtil.showInfo(this.activity.context, errorMsg);
    }
}
