/*
 * Lets the user change their account password after confirming with their PIN. The button handler
 * checks for a connection, that all three fields are filled and that the two new entries match,
 * then opens a PIN dialog. Confirming that dialog builds salted hashes of the old password, the
 * new password and the PIN, shows a processing dialog and sends the request asynchronously.
 * PasswordChangeCallback then takes over: it closes the dialog, clears the three input fields on
 * this activity and may store the new hash.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import app.data.CustomerPrefs;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import crypto.Hasher;
import app.share.DialogUtil;
import app.share.NetworkChecker;
import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import java.util.HashMap;

public class GantiPasswordActivity extends BaseActivity implements View.OnClickListener {

    private View changePasswordBtn;

    /**
     * Package-private rather than private because PasswordChangeCallback reads and clears these
     * fields after the request finishes.
     */
    EditText passwordOldEdtInput, passwordNewEdtInput, passwordReNewEdtInput;

    @Override
    public void onClick(View view) {
        if (view == changePasswordBtn) {
            // The connection is checked here and again inside the dialog, because time passes
            // while the user types the PIN.
            if (serverHelper.isOnline()) {
                if (passwordOldEdtInput.getText().length() != 0 && passwordNewEdtInput.getText().length() != 0 && passwordReNewEdtInput.getText().length() != 0) {
                    String password1 = passwordNewEdtInput.getText().toString(), password2 = passwordReNewEdtInput.getText().toString();
                    // Exact string comparison, so entries that differ only in case or trailing
                    // spaces are rejected.
                    if (password1.equals(password2)) {
                        new MaterialDialog.Builder(context)
                                .title("Konfirmasi PIN")
                                .customView(R.layout.text_input_layout, true)
                                .negativeText("Batal")
                                .positiveText("Lanjutkan")
                                .onPositive((dialog, action) -> {
                                    // The dialog stays open on a missing PIN or no network, so the
                                    // user can retry without starting over.
                                    if (new NetworkChecker(dialog.getContext()).isOnline()){
                                        EditText pinEdtInput = dialog.getCustomView().findViewById(R.id.pin);
                                        String pin = pinEdtInput.getText().toString();
                                        if (TextUtils.isEmpty(pin)) {
                                            DialogUtil.showToast(dialog.getContext(), "Masukkan pin anda");
                                        } else {
                                            CustomerPrefs customerPrefs = CustomerPrefs.getInstance();
                                            ShareHelper shareHelper = new ShareHelper(dialog.getContext());
                                            // The PIN is hashed as "username#pin", and that result
                                            // is hashed again with the device name and device id.
                                            // The value sent therefore changes if the same PIN is
                                            // used on another device.
                                            String pinHash = Hasher.hash(Hasher.hash(customerPrefs.getUsername() + "#" + pin) + "#" + shareHelper.getDeviceName() + "#" + shareHelper.getDeviceId());
                                            // The processing dialog is shown before sending; both
                                            // callback paths close it through
                                            // dismissLoadingDialog.
                                            showProcessingDialog();

                                            // The new hash is kept in a variable because it is
                                            // both sent to the server and handed to the callback
                                            // for local storage.
                                            String username = customerPrefs.getUsername(), newPasswordHash = Hasher.hash(username + "#" + passwordNewEdtInput.getText().toString());
                                            // Inside the lambda, this still refers to the
                                            // activity, so the request builder and sender receive
                                            // the activity rather than the dialog.
                                            HashMap<String, String> inputs = new RequestParamsBuilder(this)
                                                    .buildRequest("password");
                                            inputs.put("old_password", Hasher.hash(username + "#" + passwordOldEdtInput.getText().toString()));
                                            inputs.put("new_password", newPasswordHash);
                                            inputs.put("pin", pinHash);
                                            new RequestSender().requestAsync(this, apiEndpoints.getChangePasswordUrl(), inputs, new PasswordChangeCallback(this, customerPrefs, newPasswordHash));
                                        }
                                    } else DialogUtil.showNoInternetToast(dialog.getContext());
                                }).show();
                    } else {
                        DialogUtil.showToast(this, "Password baru tidak cocok");
                    }
                } else {
                    DialogUtil.showToast(this, "Password tidak boleh kosong");
                }
            } else DialogUtil.showNoInternetToast(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("Ganti Password");
        setContentView(R.layout.activity_ganti_password);

        changePasswordBtn = findViewById(R.id.ganti_password);

        passwordOldEdtInput = findViewById(R.id.password_lama);
        passwordNewEdtInput = findViewById(R.id.password_baru);
        passwordReNewEdtInput = findViewById(R.id.ketik_ulang_password_baru);

        changePasswordBtn.setOnClickListener(this);
    }
}
