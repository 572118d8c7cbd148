/*
 * Drives the PIN settings screen under Robolectric through one full cycle: a refused empty save, a
 * real save, then removal. After each click it checks both the PIN held in CustomerPrefs and the
 * status label. The username has to be stored before the activity is built, because the saved
 * value is expected to be the MD5 of the username, a hash sign and the PIN.
 */
package id.te.bisabayar.activity;

import static id.te.bisabayar.activity.AuthActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.CustomerPrefs;
import id.te.duniapulsaku.R;
import server.State;

@RunWith(RobolectricTestRunner.class)
public class AturPinActivityTest {

    @Test
    public void thePinIsStoredHashedWithTheUsernameAndCanBeRemoved() {
        CustomerPrefs.getInstance().putString("username", "081234567890");
        AturPinActivity activity = Robolectric.buildActivity(AturPinActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.notif_pin_text);
        assertEquals("PIN belum disimpan", status.getText().toString());

        // Saving while the PIN field is still empty must only show the prompt and leave the stored
        // PIN as an empty string.
        activity.findViewById(R.id.simpan_pin).performClick();
        waitForDialog("Silakan masukkan PIN Anda");
        assertEquals("", CustomerPrefs.getInstance().getPin());

        ((EditText) activity.findViewById(R.id.pin)).setText("4321");
        activity.findViewById(R.id.simpan_pin).performClick();
        waitForDialog("PIN berhasil disimpan");
        // For example, username 081234567890 with PIN 4321 hashes the input 081234567890#4321, and
        // that digest must be what is stored. The field is also expected to be cleared afterwards.
        assertEquals(State.md5("081234567890#4321"), CustomerPrefs.getInstance().getPin());
        assertEquals("PIN sudah disimpan", status.getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.pin)).getText().toString());

        // Removing resets the stored PIN to empty and puts the label back to its unsaved text.
        activity.findViewById(R.id.hapus_pin).performClick();
        waitForDialog("PIN berhasil dihapus");
        assertEquals("", CustomerPrefs.getInstance().getPin());
        assertEquals("PIN belum disimpan", status.getText().toString());
    }
}
