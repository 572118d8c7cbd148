/*
 * Tests the fingerprint-login switch. Turning it on shows the biometric prompt, and only a
 * successful authentication sets the switch and the stored flag, while turning it off takes one
 * tap with no prompt. A phone that cannot authenticate gets a dialog and the switch stays off.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.AuthActivityTest.waitForDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import androidx.biometric.BiometricPrompt;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.lang.reflect.Constructor;

import app.data.CustomerPrefs;
import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class SidikJariActivityTest {

    /** The activity's own prompt callback, as the biometric prompt calls it. */
    private static BiometricPrompt.AuthenticationCallback promptCallback(SidikJariActivity activity) throws Exception {
        // Loads the activity's first anonymous inner class by its binary name; its constructor
        // takes the enclosing activity as argument, and the cast fails if that class is not the
        // callback.
        Constructor<?> c = Class.forName(SidikJariActivity.class.getName() + "$1").getDeclaredConstructors()[0];
        c.setAccessible(true);
        return (BiometricPrompt.AuthenticationCallback) c.newInstance(activity);
    }

    @Test
    public void fingerprintLoginIsTurnedOnThroughThePromptAndOffAtOnce() throws Exception {
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager shadow = Shadow.extract(biometrics);
        // The shadow reports usable strong biometrics, so tapping the row goes to the prompt
        // rather than to the no-support dialog.
        shadow.setCanAuthenticate(true);
        shadow.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        SidikJariActivity activity = Robolectric.buildActivity(SidikJariActivity.class).setup().get();
        SwitchMaterial toggle = activity.findViewById(R.id.switchSidikJari);
        assertFalse(toggle.isChecked());

        activity.findViewById(R.id.viewClick).performClick();
        // The prompt shows as a BiometricFragment under this tag, and the flag stays off until the
        // callback reports success.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        assertFalse(CustomerPrefs.getInstance().isFingerprintActive());
        // Calling the callback directly takes the place of a real fingerprint, with null passed as
        // the result.
        promptCallback(activity).onAuthenticationSucceeded(null);
        assertTrue(toggle.isChecked());
        assertTrue(CustomerPrefs.getInstance().isFingerprintActive());

        // The second tap clears the switch and the flag at once, without a prompt.
        activity.findViewById(R.id.viewClick).performClick();
        assertFalse(toggle.isChecked());
        assertFalse(CustomerPrefs.getInstance().isFingerprintActive());
    }

    @Test
    public void aPhoneWithoutFingerprintHardwareIsTold() {
        ShadowBiometricManager shadow = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        shadow.setCanAuthenticate(false);
        SidikJariActivity activity = Robolectric.buildActivity(SidikJariActivity.class).setup().get();
        activity.findViewById(R.id.viewClick).performClick();
        // Waits through AuthActivityTest.waitForDialog for the dialog text.
        waitForDialog("tidak memiliki dukungan sidik jari");
        assertFalse(((SwitchMaterial) activity.findViewById(R.id.switchSidikJari)).isChecked());
    }
}
