package app.net;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import app.data.CustomerPrefs;
import crypto.Hasher;

/**
 * Gets the transaction PIN before a purchase, payment or transfer is sent. With fingerprint on and
 * a PIN saved (AturPinActivity keeps Hasher.hash(username#pin)), a fingerprint hands back the saved
 * PIN; otherwise the user types the PIN, which is hashed the same way.
 */
public abstract class PinVerifier {

    public interface VerificationCallback {
        void onVerified(String pin);
    }

    public static void getAuthToken(Context context, VerificationCallback callback) {
        CustomerPrefs prefs = CustomerPrefs.getInstance();
        if (prefs.isFingerprintActive() && !TextUtils.isEmpty(prefs.getPin()) && context instanceof FragmentActivity) {
            BiometricPrompt prompt = new BiometricPrompt((FragmentActivity) context, ContextCompat.getMainExecutor(context),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            callback.onVerified(prefs.getPin());
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            // "Pakai PIN" or a device without a usable sensor: the PIN is typed instead.
                            askPin(context, callback);
                        }
                    });
            prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Otentikasi Sidik Jari")
                    .setSubtitle("Pindai sidik jari Anda untuk melanjutkan")
                    .setNegativeButtonText("Pakai PIN")
                    .build());
        } else {
            askPin(context, callback);
        }
    }

    private static void askPin(Context context, VerificationCallback callback) {
        new MaterialDialog.Builder(context)
                .title("PIN Transaksi")
                .content("Masukkan PIN Anda")
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                .input("PIN", "", false, (dialog, input) ->
                        callback.onVerified(Hasher.hash(CustomerPrefs.getInstance().getUsername() + "#" + input.toString())))
                .positiveText("OK")
                .negativeText("Batal")
                .show();
    }
}
