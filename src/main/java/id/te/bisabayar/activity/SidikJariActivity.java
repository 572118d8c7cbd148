/*
 * Lets the user turn fingerprint unlock on or off and stores the choice in CustomerPrefs. Turning
 * it off takes effect at once, while turning it on first checks that the device can do strong
 * biometric authentication and then requires a successful BiometricPrompt. The prompt and its
 * callback are built once in onCreate and reused by toggleFingerprint on every tap. The stored
 * flag and the switch are updated together so they stay in step.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.data.CustomerPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.duniapulsaku.R;

import java.util.concurrent.Executor;

public class SidikJariActivity extends BaseActivity {

    /**
     * Shows the stored fingerprint flag; only toggleFingerprint and the authentication callback
     * change it.
     */
    private SwitchMaterial fingerprintSwitch;
    private CustomerPrefs securityPreferences;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sidik_jari);
        setTitle("Sidik Jari");
        securityPreferences = CustomerPrefs.getInstance();
        fingerprintSwitch = findViewById(R.id.switchSidikJari);
        // Starts the switch from the saved preference so the screen reflects the current state
        // before any tap.
        fingerprintSwitch.setChecked(securityPreferences.isFingerprintActive());
        // The main-thread executor makes the callback run on the UI thread, which lets it touch
        // the switch and show a toast directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback(){
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result){
                super.onAuthenticationSucceeded(result);
                // A successful prompt is the only place the flag is set to true; cancelling or
                // failing leaves the flag and the switch off.
                securityPreferences.setFingerprintActive(true);
                DialogUtil.showToast(context,"Pengenalan sidik jari berhasil diaktifkan");
                fingerprintSwitch.setChecked(true);
            }
        });
        // Restricted to BIOMETRIC_STRONG, so the prompt needs a negative button text; device PIN
        // or pattern is not accepted here.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Pengenalan Sidik Jari")
                .setDescription("Aktifasi fitur pengenalan sidik jari untuk " + getString(R.string.app_name))
                .setNegativeButtonText("Batal")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
        // Every state change goes through toggleFingerprint via this click target, so the switch
        // and the preference are always updated together.
        findViewById(R.id.viewClick).setOnClickListener(view -> toggleFingerprint(view));
    }

    /**
     * Chooses by the switch's current state: checked means disable at once; unchecked means try to
     * enable through the biometric flow.
     */
    private void toggleFingerprint(View view){
        if(fingerprintSwitch.isChecked()){
            fingerprintSwitch.setChecked(false);
            securityPreferences.setFingerprintActive(false);
        }else{
            BiometricManager biometricManager = BiometricManager.from(this);
            // Checks capability before prompting, so the user gets a specific message instead of a
            // failed prompt; any other result falls through with no action.
            switch(biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)){
                case BiometricManager.BIOMETRIC_SUCCESS:
                    biometricPrompt.authenticate(promptInfo);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    ToastUtil.showDialog(context, "Gagal", "Smartphone anda tidak memiliki dukungan sidik jari");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    ToastUtil.showDialog(context, "Gagal", "Fitur sidik jari sedang tidak tersedia saat ini, silakan periksa di pengaturan smartphone Anda");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    final Intent enrollIntent;
                    // Settings.ACTION_BIOMETRIC_ENROLL and its authenticator extra exist only from
                    // API 30, so older devices are sent to the general settings screen.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG);
                    }else{
                        enrollIntent = new Intent(Settings.ACTION_SETTINGS);
                    }
                    startActivityForResult(enrollIntent, 1);
                    break;
            }
        }
    }
}
