/*
 * Runs the login screen. A remembered login is prefilled with the saved username and an asterisk
 * mask as long as the saved password, and getPasswordInput turns an untouched mask back into the
 * saved password. The login button checks both fields and connectivity, then calls
 * SessionController.login with an empty method. The callback either finishes into HomeActivity,
 * hands off to VerifikasiActivity for an SMS token, or asks the user to pick a verification method
 * and calls login again with that method's key. Forgot-password asks for a PIN and sends a
 * verification message containing it. A bold, clickable terms phrase opens the privacy URL.
 */
package app.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.data.AppConfig;
import app.data.SessionStore;
import app.net.SessionController;
import app.share.DialogUtil;
import app.share.LinkSpan;
import app.share.ToastUtil;

import id.te.bisabayar.activity.AuthActivity;
import id.te.bisabayar.activity.HomeActivity;
import id.te.bisabayar.activity.VerifikasiActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends BaseFormFragment implements View.OnClickListener {
    private EditText usernameField;
    private EditText passwordField;
    private View loginButton;
    private View forgotPasswordButton;
    private View demoButton;
    private CheckBox rememberCheckBox;
    /**
     * This is captured once when the view is created. getPasswordInput uses it so the mask
     * comparison only applies when the fields were prefilled from a remembered login.
     */
    private boolean hasSavedLogin;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        rememberCheckBox = view.findViewById(R.id.ingat_saya);
        usernameField = view.findViewById(R.id.username);
        passwordField = view.findViewById(R.id.password);
        loginButton = view.findViewById(R.id.login_email);
        forgotPasswordButton = view.findViewById(R.id.lupa_password);
        demoButton = view.findViewById(R.id.akun_demo);

        forgotPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);

        // a saved login shows the username and a masked password of the saved length
        hasSavedLogin = prefs.isRememberMe();
        if (hasSavedLogin) {
            rememberCheckBox.setChecked(true);
            usernameField.setText(prefs.getUsername());
            usernameField.setSelection(usernameField.getText().length());
            int length = prefs.getPasswordLength();
            StringBuilder hiddenPassword = new StringBuilder();
            // This loop builds the mask; for example, a saved length of 6 gives "******". A saved
            // length of 0 leaves the field empty, so the login button's empty check blocks login
            // until a password is typed.
            for (int i = 0; i < length; i++) {
                hiddenPassword.append("*");
            }
            String hiddenPasswordText = hiddenPassword.toString();
            passwordField.setText(hiddenPasswordText);
            // The tag holds the exact mask text. If the user edits the field the text no longer
            // matches, and the typed text is sent instead of the saved password.
            passwordField.setTag(hiddenPasswordText);
        }

        // terms and condition
        String agreementText = "Dengan login, Anda telah membaca dan menyetujui "
                + "Syarat dan Ketentuan";
        // An empty link is passed, and the click handler ignores it; the target comes from
        // AppConfig when the phrase is tapped.
        SpannableString terms = applyLinkSpan(new SpannableString(agreementText), agreementText, "Syarat dan Ketentuan", "", (v, link) -> onTermsClicked(v, link));
        TextView ketentuan = view.findViewById(R.id.kata_perjanjian);
        ketentuan.setText(terms);
        // The link movement method is what lets spans in this TextView receive taps; without it
        // the phrase would be bold but inert.
        ketentuan.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    private SpannableString applyLinkSpan(SpannableString span, String text, String substring, String link, LinkSpan.SpanClickListener listener) {
        // indexOf returns -1 if the phrase is absent, which would give setSpan an invalid range.
        // Here the phrase ends the agreement text, so start is its offset and end is start + 20.
        int start = text.indexOf(substring);
        int end = start + substring.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the bold and link
        // spans.
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkSpan pureLink = new LinkSpan(link);
        pureLink.setClickListener(listener);
        span.setSpan(pureLink, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void onTermsClicked(View view, String link) {
        String url = AppConfig.getInstance().getUrlPrivacy();
        uiHelper.openUrl(url);
    }

    @Override
    public void loadMethods() {
        // do nothing
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // The check uses the raw field text. Trimming and lowercasing happen only when the
            // login request is built.
            if (usernameField.getText().toString().length() == 0 || passwordField.getText().toString().length() == 0) {
                ToastUtil.showInfo(context, "Silakan isi username dan password Anda");
            } else {
                if (!activityHelper.isOnline()) {
                    DialogUtil.showNoInternetToast(context);
                } else {
                    // The first attempt sends an empty method. If the server asks for a choice,
                    // onMethodSelectionRequired calls login again with the chosen key.
                    login("");
                }
            }
        } else if (view == forgotPasswordButton) {
            // The custom layout must contain the R.id.pin field, which submitPin reads from the
            // dialog's custom view.
            new MaterialDialog.Builder(context)
                    .title("Konfirmasi PIN")
                    .customView(R.layout.text_input_layout, true)
                    .negativeText("Batal")
                    .positiveText("Lanjutkan")
                    .onPositive((dialog, action) -> submitPin(dialog, action))
                    .show();
        } else if (view == demoButton) {
            // "demo" differs from the mask stored in the tag, so getPasswordInput sends "demo"
            // rather than a saved password.
            usernameField.setText("demo");
            passwordField.setText("demo");
        }
    }

    private void submitPin(MaterialDialog dialog, DialogAction action) {
        EditText pinField = dialog.getCustomView().findViewById(R.id.pin);
        String pin = pinField.getText().toString();
        // An empty PIN only shows a toast and nothing is sent.
        if (TextUtils.isEmpty(pin)) {
            ToastUtil.showInfo(dialog.getContext(), "Masukkan pin anda");
        } else {
            AppConfig preference = AppConfig.getInstance();
            // The "{pin}" placeholder in the configured reset message is replaced with the entered
            // PIN. The message is then sent to the registered phone and WhatsApp numbers from
            // AppConfig.
            uiHelper.sendVerification(preference.getRegisterPhone(), preference.getRegisterWa(), preference.getAndroidResetFormatMsg().replace("{pin}", pin));
        }
    }

    // an untouched masked field stands for the saved password
    private String getPasswordInput() {
        // For example, a remembered login with an untouched "******" field returns the saved
        // password, while any edited text is returned as typed.
        return hasSavedLogin && passwordField.getText().toString().equals(passwordField.getTag()) ? prefs.getSavedPassword() :
                passwordField.getText().toString();
    }

    private void login(String method) {
        SessionController loginHandler = new SessionController(context);

        // The username is trimmed and lowercased, so " Demo " becomes "demo". The location getters
        // require the host activity to be AuthActivity, because the cast throws otherwise.
        loginHandler.login(
                usernameField.getText().toString().trim().toLowerCase(),
                getPasswordInput(),
                ((AuthActivity) getActivity()).getLatitude(),
                ((AuthActivity) getActivity()).getLongitude(),
                this.rememberCheckBox.isChecked(),
                "",
                method,
                new SessionController.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // Clearing SessionStore drops the credentials that an earlier SMS-token
                        // attempt may have stored there.
                        SessionStore.getInstance().clear();
                        // When the caller sets finish_only_when_success, only the host is
                        // finished, returning control to whatever started it, instead of opening
                        // HomeActivity.
                        if (getArguments() == null || !getArguments().getBoolean("finish_only_when_success")) {
                            startActivity(new Intent(context, HomeActivity.class));
                        }
                        getActivity().finish();
                    }

                    @Override
                    public void onSmsTokenRequired(JSONObject msg) {
                        // The username and password are re-read exactly as the request sent them,
                        // so the verification screen can repeat the login with the same values.
                        String username = usernameField.getText().toString().trim().toLowerCase();
                        String password = getPasswordInput();
                        String message = msg.toString();
                        boolean remember = rememberCheckBox.isChecked();

                        Intent i = new Intent(context, VerifikasiActivity.class);
                        i.putExtra("user", username);
                        i.putExtra("password", password);
                        i.putExtra("remember_me", remember);
                        i.putExtra("sms_token", message);
                        // The fragment arguments are copied after the credential extras, so flags
                        // such as finish_only_when_success reach VerifikasiActivity. Any argument
                        // with the same key as an extra overwrites it.
                        if (getArguments() != null) {
                            i.putExtras(getArguments());
                        }
                        // The same values are also kept in the SessionStore singleton, which
                        // onLoginSuccess clears once a later login succeeds.
                        SessionStore session = SessionStore.getInstance();
                        session.setUser(username);
                        session.setPassword(password);
                        session.setRememberMe(remember);
                        session.setSmsToken(message);

                        startActivity(i);
                        getActivity().finish();
                    }

                    @Override
                    public void onMethodSelectionRequired(JSONArray methods) {
                        // A null or empty list cannot be offered as choices, so the user only gets
                        // an info toast and no retry happens.
                        if (methods != null && methods.length() > 0) {
                            try {
                                // The keys and labels are parallel by index, so the dialog's
                                // selected position maps straight to the key sent on retry.
                                final ArrayList<String> methodKeys = new ArrayList();
                                CharSequence[] methodLabels = new CharSequence[methods.length()];
                                JSONObject o;
                                // getJSONObject and getString throw if an entry is not an object
                                // or lacks "key" or "value". The catch below then shows an error
                                // toast instead of the dialog.
                                for (int i = 0; i < methods.length(); i++) {
                                    o = methods.getJSONObject(i);
                                    methodKeys.add(o.getString("key"));
                                    methodLabels[i] = o.getString("value");
                                }

                                // tampilkan pilihan method verifikasi
                                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context)
                                        .setTitle("Pilih metode verifikasi")
                                        .setItems(methodLabels, (dialogInterface, which) -> retryWithMethod(methodKeys, dialogInterface, which))
                                        .setCancelable(false)
                                        .setNegativeButton("Batal", null);
                                Dialog methodDialog = dialogBuilder.create();
                                methodDialog.setCanceledOnTouchOutside(false);
                                methodDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showError(LoginFragment.this.context, "Error menyiapkan daftar metode verifikasi\n" + e.getMessage());
                            }
                        } else {
                            ToastUtil.showInfo(context, "Maaf pilihan metode verifikasi tidak tersedia, silakan coba lagi nanti atau hubungi tim IT Anda");
                        }
                    }

                    // Retrying runs the whole login again, so its result can come back to any of
                    // these callbacks, including another method prompt.
                    private void retryWithMethod(ArrayList<String> keys, DialogInterface dialogInterface, int i) {
                        login(keys.get(i));
                    }
                });

    }

}
