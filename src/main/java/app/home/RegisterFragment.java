/*
 * Registration form that collects name, phone, address, an optional referral code and, when
 * AppConfig offers verification methods, a chosen method. The register button checks the required
 * fields, the agreement box and connectivity. It then sends a "register" request built by
 * RequestParamsBuilder, with user and token removed and device details added. On success a dialog
 * shows the returned register code. Confirming that dialog fills the configured message template
 * and sends it by SMS, through the method's deep link or through the default verification channel,
 * then clears the form and notifies the RegisterListener. loadMethods must run before
 * hasVerificationMethods, because it sets verificationMethods.
 */
package app.home;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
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

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.data.ApiEndpoints;
import app.data.AppConfig;
import app.share.DialogUtil;
import app.share.LinkSpan;
import app.share.ToastUtil;
import api.ApiErrorHandler;
import id.te.bisabayar.activity.AuthActivity;
import id.te.duniapulsaku.R;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterFragment extends BaseFormFragment implements View.OnClickListener {
    private EditText nameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private EditText referralInput;
    private View registerButton;
    private CheckBox agreeCheckBox;
    /**
     * Built on the first tap of the method field and reused, so its items are the methods loaded
     * at that time.
     */
    private AlertDialog methodDialog;
    private RegisterListener listener;
    private EditText verificationMethodInput;
    private View verificationMethodLayout;
    /**
     * Set by loadMethods. Each entry is read for "text" and "key", and when sending also for
     * "destination" and "action".
     */
    private JSONArray verificationMethods;

    /**
     * Bolds and links the first occurrence of important inside input, so important must occur in
     * it. For the agreement text, "Syarat dan Ketentuan" starts at index 52 and the span covers
     * 52..72.
     */
    private SpannableString applyClickSpan(SpannableString str, String input, String important, String url, LinkSpan.SpanClickListener listener) {
        int startIndex = input.indexOf(important);
        int endIndex = startIndex + important.length();
        str.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkSpan clickableSpan = new LinkSpan(url);
        clickableSpan.setClickListener(listener);
        str.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * An empty array hides the method field and makes the method optional in the register check.
     */
    private boolean hasVerificationMethods() {
        return verificationMethods.length() > 0;
    }

    /**
     * Ignores the link argument and opens AppConfig's privacy URL, which is why the span is
     * created with an empty URL.
     */
    private void onTermsClick(View v, String link) {
        uiHelper.openUrl(AppConfig.getInstance().getUrlPrivacy());
    }

    /**
     * The index stored in the tag is read back with Integer.parseInt when registering and when
     * sending the verification message.
     */
    private void onMethodSelected(CharSequence[] list, DialogInterface dialog, int index) {
        verificationMethodInput.setText(list[index]);
        // the tag holds the index of the chosen method
        verificationMethodInput.setTag(index + "");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        registerButton = view.findViewById(R.id.daftar);
        agreeCheckBox = view.findViewById(R.id.checkbox);
        nameInput = view.findViewById(R.id.nama);
        phoneInput = view.findViewById(R.id.no_hp);
        addressInput = view.findViewById(R.id.alamat);
        referralInput = view.findViewById(R.id.kode_referal);
        verificationMethodInput = view.findViewById(R.id.metode_verifikasi);
        verificationMethodLayout = view.findViewById(R.id.layout_metode_verifikasi);
        registerButton.setOnClickListener(this);
        // Typing is disabled, so the method can only be set from the dialog; the "" tag marks it
        // as unchosen.
        verificationMethodInput.setKeyListener(null);
        verificationMethodInput.setOnClickListener(this);
        verificationMethodInput.setTag("");

        String paragraph = "Dengan mendaftar, Anda telah membaca dan menyetujui " + "Syarat dan Ketentuan";
        SpannableString spannable = new SpannableString(paragraph);
        spannable = applyClickSpan(spannable, paragraph, "Syarat dan Ketentuan", "",
                this::onTermsClick);

        TextView tvAgreement = view.findViewById(R.id.kata_perjanjian);
        tvAgreement.setText(spannable);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs after the views are bound, because it toggles verificationMethodLayout.
        loadMethods();
        return view;
    }

    @Override
    public void loadMethods() {
        try {
            verificationMethods = AppConfig.getInstance().getMethod();
            // Any exception from reading the config is only printed, and the layout visibility
            // stays unchanged.
            verificationMethodLayout.setVisibility(hasVerificationMethods() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == verificationMethodInput) {
            try {
                // The method labels are copied into the dialog once; a JSON error here lands in
                // the catch below and shows an error toast.
                if (methodDialog == null) {
                    CharSequence[] list = new CharSequence[verificationMethods.length()];
                    for (int i = 0; i < verificationMethods.length(); ++i) {
                        list[i] = verificationMethods.getJSONObject(i).getString("text");
                    }

                    // Not cancelable, and with touch-outside cancel also off, so only picking an
                    // item or pressing Batal closes it.
                    methodDialog = new MaterialAlertDialogBuilder(context)
                            .setTitle("Pilih metode verifikasi")
                            .setItems(list, (dialog, index) -> onMethodSelected(list, dialog, index))
                            .setCancelable(false)
                            .setNegativeButton("Batal", null)
                            .create();
                    methodDialog.setCanceledOnTouchOutside(false);
                }

                methodDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showError(context, "Error menyiapkan daftar metode verifikasi\n" + e.getMessage());
            }
        } else if (v == registerButton) {
            // Name, phone and address are always required; the method is required only when
            // methods exist; the referral code is optional.
            if (nameInput.getText().length() == 0 || phoneInput.getText().length() == 0 || addressInput.getText().length() == 0 || (hasVerificationMethods() && TextUtils.isEmpty(verificationMethodInput.getTag().toString()))) {
                ToastUtil.showInfo(context, "Silakan isi data wajib terlebih dahulu");
            } else {
                if (!agreeCheckBox.isChecked()) {
                    ToastUtil.showInfo(context, "Anda harus menyetujui syarat dan ketentuan aplikasi");
                } else {
                    // The connectivity check comes before the progress indicator, so nothing is
                    // left spinning when offline.
                    if (!activityHelper.isOnline()) {
                        DialogUtil.showNoInternetToast(context);
                        return;
                    }

                    showProcessingProgress();
                    String deviceSerial = uiHelper.getDeviceBrand();
                    HashMap spassmap = new RequestParamsBuilder(context).buildRequest("register");
                    // The register request goes out without the user and token entries that the
                    // builder adds.
                    spassmap.remove("user");
                    spassmap.remove("token");
                    spassmap.put("nama", nameInput.getText().toString());
                    spassmap.put("hp", phoneInput.getText().toString());
                    spassmap.put("alamat", addressInput.getText().toString());
                    spassmap.put("kode_referal", referralInput.getText().toString());
                    spassmap.put("device_os_name", "android");
                    spassmap.put("device_os_version", Build.VERSION.SDK_INT + "");
                    // The cast requires the host activity to be AuthActivity.
                    spassmap.put("device_lat", ((AuthActivity) getActivity()).getLatitude());
                    spassmap.put("device_long", ((AuthActivity) getActivity()).getLongitude());
                    spassmap.put("device_model", Build.MODEL + " " + Build.DEVICE);
                    spassmap.put("device_sim_id", uiHelper.getDeviceModel());
                    spassmap.put("device_sim_serial", deviceSerial);
                    spassmap.put("app_version", uiHelper.getAppVersion());

                    // method stays "" when there are no methods or the stored index cannot be
                    // read.
                    String method = "";
                    try {
                        if (hasVerificationMethods()) {
                            String index = verificationMethodInput.getTag().toString();
                            method = verificationMethods.getJSONObject(Integer.parseInt(index)).getString("key");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spassmap.put("method", method);
                    RequestSender requestSender = new RequestSender();
                    requestSender.requestAsync(this.context, ApiEndpoints.getInstance().getRegisterUrl(), spassmap, new RequestSender.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                hideProgress();
                                // An error_code of 0 means success; any other code goes to
                                // ApiErrorHandler.
                                if (object.getInt("error_code") == 0) {
                                    JSONObject result = object.getJSONObject("result");
                                    // The input is prefilled with register_code, and the confirm
                                    // handler reads the edit text, so an edited value is what gets
                                    // sent.
                                    new MaterialDialog.Builder(context)
                                            .title("Pendaftaran Berhasil")
                                            .content(result.getString("msg"))
                                            .cancelable(false)
                                            .canceledOnTouchOutside(false)
                                            .input(null, result.getString("register_code"), (dialog, input) -> { })
                                            .positiveText("Lanjutkan")
                                            .onPositive((dialog, which) -> {
                                                onRegisterDialogConfirmed(dialog, which);
                                            }).show();
                                } else {
                                    ApiErrorHandler.handle(context, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showInfo(context, e.getMessage());
                            }
                        }

                        // Sends the registration message through the chosen verification channel, then clears the form
                        private void onRegisterDialogConfirmed(MaterialDialog dialog, DialogAction which) {
                            String registerCode = dialog.getInputEditText().getText().toString();
                            try {
                                AppConfig clientConfig = AppConfig.getInstance();
                                String referralCodeValue;
                                // A blank or whitespace-only referral code is replaced by the
                                // configured default.
                                if (referralInput.getText().toString().trim().length() == 0) {
                                    referralCodeValue = clientConfig.getKodeReferalDefault();
                                } else {
                                    referralCodeValue = referralInput.getText().toString().trim();
                                }
                                // Fills the {kode_referal}, {nama}, {alamat} and {register_code}
                                // placeholders; the phone number is not inserted.
                                String messageBody = clientConfig.getRegisterFormatMsg();
                                messageBody = messageBody.replace("{kode_referal}", referralCodeValue);
                                messageBody = messageBody.replace("{nama}", nameInput.getText().toString());
                                messageBody = messageBody.replace("{alamat}", addressInput.getText().toString());
                                messageBody = messageBody.replace("{register_code}", registerCode);

                                if (hasVerificationMethods()) {
                                    String index = verificationMethodInput.getTag().toString();
                                    JSONObject verificationMethodConfig = verificationMethods.getJSONObject(Integer.parseInt(index));
                                    String key = verificationMethodConfig.getString("key");
                                    String destination = verificationMethodConfig.getString("destination");
                                    String deepLinkUrl = verificationMethodConfig.getString("action");
                                    // A key of "SMS", in any case, sends a text message; any other
                                    // key opens the method's action URL.
                                    if (key.equalsIgnoreCase("SMS")) {
                                        uiHelper.sendSms(destination, messageBody);
                                    } else {
                                        // '+' is stripped from the destination, so "+12345"
                                        // becomes "12345". The message is URL-encoded as UTF-8, so
                                        // a space becomes "+", and both values replace
                                        // <destination> and <msg> in the action template.
                                        destination = destination.replace("+", "");
                                        messageBody = URLEncoder.encode(messageBody, "UTF-8");
                                        deepLinkUrl = deepLinkUrl.replace("<destination>", destination).replace("<msg>", messageBody);
                                        uiHelper.openUrl(deepLinkUrl);
                                    }
                                } else {
                                    // Without configured methods, the trimmed phone and WhatsApp
                                    // values from the config go to sendVerification.
                                    String verificationNumber = clientConfig.getRegisterPhone().trim();
                                    String verificationText = clientConfig.getRegisterWa().trim();
                                    uiHelper.sendVerification(verificationNumber, verificationText, messageBody);
                                }

                                // The form is cleared only after sending succeeds; an exception
                                // skips the clearing and the listener and shows an error toast
                                // instead.
                                nameInput.setText("");
                                phoneInput.setText("");
                                addressInput.setText("");
                                referralInput.setText("");
                                agreeCheckBox.setChecked(false);
                                verificationMethodInput.setText("");
                                verificationMethodInput.setTag("");
                                if (listener != null) {
                                    listener.onRegistered();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showError(context, "Gagal membuka aplikasi untuk verifikasi: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            // The progress indicator is hidden on failure as well, before the
                            // message is shown.
                            hideProgress();
                            ToastUtil.showInfo(context, message);
                        }
                    });
                }
            }
        }
    }

    public interface RegisterListener {
        void onRegistered();
    }
}
