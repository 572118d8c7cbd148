/*
 * Handles the server's reply to the password-change request. Both outcomes close the loading
 * dialog and clear the three password fields on the activity. On error_code 0, it stores the new
 * hash when remember-me is on and shows the server's result text. Any other code is passed to
 * ApiErrorHandler.
 */
package id.te.bisabayar.activity;

import app.data.CustomerPrefs;
import app.net.RequestSender;
import api.ApiErrorHandler;
import app.share.DialogUtil;

import org.json.JSONObject;

class PasswordChangeCallback implements RequestSender.ResponseCallback {
    final GantiPasswordActivity activity;
    final CustomerPrefs customerPrefs;
    /**
     * This is the hash of "username#newpassword", not the plain password, so the stored credential
     * keeps the same form the login request would send.
     */
    final String savedPassword;

    PasswordChangeCallback(GantiPasswordActivity activity, CustomerPrefs customerPrefs, String savedPassword) {
        this.activity = activity;
        this.customerPrefs = customerPrefs;
        this.savedPassword = savedPassword;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try{
            activity.dismissLoadingDialog();
            activity.passwordOldEdtInput.setText("");
            activity.passwordNewEdtInput.setText("");
            activity.passwordReNewEdtInput.setText("");
            // A missing error_code or result key throws JSONException, which the catch turns into
            // a toast showing the exception message.
            if (response.getInt("error_code") == 0) {
                if (customerPrefs.isRememberMe()) {
                    // Updated only when remember-me is on, so a remembered login keeps working
                    // with the new password.
                    customerPrefs.setSavedPassword(savedPassword);
                }
                DialogUtil.showToast(activity.context, response.getString("result"));

            } else {
                ApiErrorHandler.handle(activity.context, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(activity.context, e.getMessage());
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        try{
            activity.dismissLoadingDialog();
            activity.passwordOldEdtInput.setText("");
            activity.passwordNewEdtInput.setText("");
            activity.passwordReNewEdtInput.setText("");
            DialogUtil.showToast(activity.context, errorMessage);
        } catch (Exception e){
            e.printStackTrace();
            DialogUtil.showToast(activity.context, e.getMessage());
        }
    }

}
